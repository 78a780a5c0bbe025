/*
 * Groups the current integral string, a purchase card and task items.
 */
package com.belnotra.sysdk.entity

data class TaskEntity(
    val current_integral: String,
    val purchase_card: PurchaseCard,
    val task_list: List<TaskItemEntity>,
)
