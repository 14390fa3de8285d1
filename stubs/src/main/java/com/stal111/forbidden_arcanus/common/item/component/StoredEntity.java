// Stand-in for Forbidden & Arcanus's StoredEntity: only the members this mod calls.
package com.stal111.forbidden_arcanus.common.item.component;

public class StoredEntity {
}
