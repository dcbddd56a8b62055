/*
 * Binds questions with an editable answer box, reusing HomeworkDetailAdapter.bindProblem for the
 * question or attachments. Each box writes into its own AnswerBean, so the screen reads answers
 * back from the list it passed in.
 */
package com.example.totomohiro.hnstudy.adapter.course.homework

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.totomohiro.hnstudy.R
import com.yz.net.bean.homework.AnswerBean

/**
 * 作业文本作答：每道题下一个输入框，输入的内容写回该题的 answer
 */
class HomeworkDetailTextAdapter(
    data: MutableList<AnswerBean>,
    private val appendixList: MutableList<String>,
    private val appendixListener: OnItemClickListener
) : BaseQuickAdapter<AnswerBean, BaseViewHolder>(R.layout.item_homework_detail_text, data) {

    override fun convert(holder: BaseViewHolder, item: AnswerBean) {
        HomeworkDetailAdapter.bindProblem(holder, item, appendixList, appendixListener)
        val etAnswer = holder.getView<EditText>(R.id.et_answer)
        // A recycled row still carries the watcher of the item it showed before. It is removed
        // before the text is set, so the old item is not overwritten.
        (etAnswer.tag as? TextWatcher)?.let { etAnswer.removeTextChangedListener(it) }
        // setText runs after this row's old watcher is gone and before the new one is added, so
        // showing the stored answer writes nothing back.
        etAnswer.setText(item.answer)
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Only the final text is stored; a null Editable stores an empty string.
            override fun afterTextChanged(s: Editable?) {
                item.answer = s?.toString() ?: ""
            }
        }
        etAnswer.addTextChangedListener(watcher)
        // The tag holds the watcher so the next bind of this view can find and remove it.
        etAnswer.tag = watcher
    }
}
