package com.prirorel.report

/**
 * One organization of the tree; children are hung on it as the tree is built.
 */
data class OrgItem(
    val id: String,
    val name: String?,
    val orgType: OrgType?,
    val parentId: String?,
    val slug: String?,
    val children: MutableList<OrgItem>
)
