// Stand-in for Ars Nouveau's ArsNouveauAPI: only the members this mod calls.
package com.hollingsworth.arsnouveau.api;

public class ArsNouveauAPI {
}
