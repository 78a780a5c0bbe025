/*
 * Groups a named item with its description, image and QuestionEntity list.
 */
package com.belnotra.sysdk.entity

data class QuestionDataEntity(
    val id: String,
    val name: String,
    val descript: String,
    val img: String,
    val list: List<QuestionEntity>
)
