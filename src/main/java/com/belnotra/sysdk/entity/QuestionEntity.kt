package com.belnotra.sysdk.entity

/**
 * FAQ item; a leaf carries the HTML answer in content, a group its children in list.
 */
data class QuestionEntity(
    val id: String,
    val name: String,
    val content: String?,
    val list: List<QuestionEntity>
)
