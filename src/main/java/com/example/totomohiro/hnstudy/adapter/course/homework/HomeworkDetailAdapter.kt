/*
 * Binds homework questions for viewing or image answering, and hosts bindProblem, which
 * HomeworkDetailTextAdapter also calls so both lists show questions and attachments alike. The
 * attachment list and its click listener come from the screen and are shared by every row that
 * shows attachments.
 */
package com.example.totomohiro.hnstudy.adapter.course.homework

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.adapter.course.CourseAppendixListAdapter
import com.yz.net.bean.homework.AnswerBean

/**
 * 作业题目列表（查看和图片作答）
 *
 * A row with an empty problem stands for the homework's attachments, so it lists them instead of
 * a question; a tap on one goes to appendixListener with its index in appendixList. The saved
 * answer is shown under the question when there is one.
 */
class HomeworkDetailAdapter(
    data: MutableList<AnswerBean>,
    private val appendixList: MutableList<String>,
    private val appendixListener: OnItemClickListener
) : BaseQuickAdapter<AnswerBean, BaseViewHolder>(R.layout.item_homework_detail, data) {

    override fun convert(holder: BaseViewHolder, item: AnswerBean) {
        bindProblem(holder, item, appendixList, appendixListener)
        // The label is hidden for an empty answer, so an unanswered question shows no 答： prefix.
        holder.setText(R.id.tv_answer, "答：" + item.answer)
            .setGone(R.id.tv_answer, item.answer.isEmpty())
    }

    companion object {

        /**
         * Shows "N、problem", or the attachment list when the problem is empty.
         */
        internal fun bindProblem(
            holder: BaseViewHolder,
            item: AnswerBean,
            appendixList: MutableList<String>,
            appendixListener: OnItemClickListener
        ) {
            // The number is the adapter position plus one, so it follows list order and counts an
            // attachment row placed before the questions.
            val position = holder.bindingAdapterPosition
            val rvAppendix = holder.getView<RecyclerView>(R.id.rv_appendix)
            // An empty problem with no attachments falls to the question branch and shows only the
            // number, such as "3、".
            if (item.problem.isEmpty() && appendixList.isNotEmpty()) {
                holder.setGone(R.id.tv_problem, true)
                rvAppendix.visibility = View.VISIBLE
                // The inner adapter is built once per recycled view and afterwards only refreshed,
                // since it always wraps the same appendixList object.
                if (rvAppendix.adapter == null) {
                    rvAppendix.layoutManager = LinearLayoutManager(rvAppendix.context)
                    val adapter = CourseAppendixListAdapter(appendixList)
                    adapter.setOnItemClickListener(appendixListener)
                    rvAppendix.adapter = adapter
                } else {
                    rvAppendix.adapter?.notifyDataSetChanged()
                }
            } else {
                holder.setText(R.id.tv_problem, "${position + 1}、${item.problem}")
                    .setGone(R.id.tv_problem, false)
                rvAppendix.visibility = View.GONE
            }
        }
    }
}
