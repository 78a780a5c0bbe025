/*
 * Holds one task item; its derived flags read the id and completion status.
 */
package com.belnotra.sysdk.entity

data class TaskItemEntity(
    val id: Int,
    val task_name: String,
    val img_url: String,
    val amounts: String,
    val daily_reward_nums: String,
    val completion_status: Int,
    val complete_num: Int,
) {
    // 任务 id 18 与 19 为充值类任务
    val isPayType: Boolean get() = id == 18 || id == 19

    /**
     * Only status 2 counts as complete; any other value reads as incomplete.
     */
    val isCompleteTask: Boolean get() = completion_status == 2
}
