// Stand-in for Mekanism's ProgressType: only the members this mod calls. Each arrow's texture size.
package mekanism.client.gui.element.progress;

public enum ProgressType {
    BAR(25, 9),
    SMALL_RIGHT(32, 10),
    DOWN(8, 20);

    private final int width;
    private final int height;

    ProgressType(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isVertical() {
        return this == DOWN;
    }
}
