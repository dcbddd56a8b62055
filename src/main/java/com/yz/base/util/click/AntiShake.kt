package com.yz.base.util.click

/**
 * Description: 防抖动工具类
 *
 */
object AntiShake {
  private val queue = LimitQueue<OneClick>(20) //队列容器

  //当前应用中的任意方法都可以调用这个判断，这个方法就可以防抖动了
  @JvmStatic
  fun clickCheck(any: Any?): Boolean {
    // The key is the receiver's toString(), or the calling method's name (the frame after this
    // one in the stack trace) when the receiver is null.
    val methodName =
      any?.toString() ?: (Thread.currentThread().stackTrace)
        .let { s -> s[s.indexOfLast { it.methodName == "clickCheck" } + 1].methodName }
    // An existing entry for the same key is reused rather than adding a duplicate.
    for (click in queue.arrayList) {
      if (click.methodName == methodName) {
        return click.oneClickCheck()
      }
    }
    val oneClick = OneClick(methodName)
    queue.offer(oneClick)
    return oneClick.oneClickCheck()
  }
}
