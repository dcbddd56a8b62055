/*
 * Shows a full-screen, swipeable gallery of image URLs passed in the launching intent, and can
 * save the image on the current page to external storage. initData builds one PhotoFragment per
 * URL and opens the pager at the entry that matches "url". The page callback keeps `position` and
 * the counter text in step with the page on screen. The download button fetches urlList[position]
 * on the IO dispatcher, writes its bytes to a timestamped .png and keeps a decoded Bitmap, then on
 * the main thread inserts the image into MediaStore and sends scanner broadcasts. viewPager is
 * looked up in initView, so initData's null-safe pager calls do nothing if initView has not run
 * first.
 */
package com.example.totomohiro.hnstudy.ui.image

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.adapter.MyViewPagerAdapter
import com.yz.base.BaseActivity
import com.yz.base.util.KLog
import com.yz.base.util.ToastUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShowImageActivity : BaseActivity() {
    private var tvNum: TextView? = null
    private var viewPager: ViewPager2?=null
    /**
     * Filled only by initData, and position indexes into it, so it must be non-empty before a
     * download is tapped; otherwise urlList[position] throws IndexOutOfBoundsException, which the
     * IOException handler does not catch.
     */
    val urlList = ArrayList<String>()
    var position = 0
    /**
     * bitmap and files are set by the download coroutine on the IO dispatcher and read afterwards
     * on Main for the MediaStore insert and scanner broadcasts.
     */
    var bitmap: Bitmap? = null
    var files: File? = null

    override fun getLayoutRes(): Int {
        // requestWindowFeature is only allowed before a content view is set, so these window
        // changes must run before the returned layout is applied.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        return R.layout.activity_show_img
    }

    override fun initView(savedInstanceState: Bundle?) {

        findViewById<View>(R.id.downloadImage).setOnClickListener {
            // Launched on Main so the toasts and broadcasts after withContext run on the UI
            // thread, while only the network and file work moves to IO.
            CoroutineScope(Dispatchers.Main).launch {

                // Ends in a slash because the file name is appended directly, for example
                // ".../xczf/1700000000000.png".
                val fileName = Environment.getExternalStorageDirectory().absolutePath + File.separator + "xczf/"
                val saved = withContext(Dispatchers.IO) {
                    var input: InputStream? = null
                    var fos: FileOutputStream? = null
                    try {
                        // position is the page most recently reported by the callback, so this
                        // fetches whatever page is showing when the button is tapped.
                        val imgUrl = URL(urlList[position])
                        input = imgUrl.openStream()
                        var data: Int? = -1
                        bitmap = BitmapFactory.decodeStream(input)

                        input?.close()
                        //关闭input之后，inputStream将不能再读取里面的内容，所以要重新获取inputStream
                        //注意是拿到InputStream，而不是新new一个InputStream

                        files = File(fileName)
                        // The result of mkdirs is not checked, so if it fails the FileOutputStream
                        // below throws an IOException and the block returns false.
                        if (files != null && !files!!.exists()) {
                            files!!.mkdirs()
                        }
                        input = imgUrl.openStream()
                        fos = FileOutputStream(fileName + System.currentTimeMillis() + ".png")
                        // The also block stores each byte in data before the -1 comparison, so the
                        // body writes the byte just read; nothing is buffered, so each byte costs
                        // one read call and one write call.
                        while (input?.read().also({ if (it != null) data = it }) != -1) {
                            fos.write(data!!)
                        }
                        true
                    } catch (e: IOException) {
                        KLog.eLog(e)
                        false
                    } finally {
                        // Close failures are only logged, so they cannot change the true or false
                        // already chosen.
                        try {
                            fos?.close()
                            input?.close()
                        } catch (e: Exception) {
                            KLog.eLog(e)
                        }
                    }
                }
                // A failed download (IOExceptions are logged in the IO block) saves and scans nothing.
                if (!saved) {
                    ToastUtil.showToast("保存失败")
                    return@launch
                }
                ToastUtil.showToast("图片已保存到本地")
                // Taken after the download, so this value differs from the milliseconds in the
                // saved file's name.
                val time = System.currentTimeMillis();
                try {
                    // This overload reads from a path, and here it is given the directory path.
                    // Any exception is logged so the bitmap insert below still runs.
                    MediaStore.Images.Media.insertImage(
                            contentResolver,
                            fileName,
                            "$time.png",
                            null
                    )
                } catch (e: Exception) {
                    KLog.eLog(e)
                }
                // This call is not guarded, so an exception here ends the coroutine before any
                // broadcast is sent.
                MediaStore.Images.Media.insertImage(
                        contentResolver,
                        bitmap,
                        "" + time,
                        "description"
                )
                sendBroadcast(
                        Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(files)
                        )
                )
                try {
                    // A protected broadcast: the system refuses it to apps with a SecurityException.
                    sendBroadcast(
                            Intent(
                                    Intent.ACTION_MEDIA_MOUNTED,
                                    Uri.parse(fileName)
                            )
                    )
                } catch (e: SecurityException) {
                    KLog.eLog(e)
                }
                // Builds the same scan intent as the one above for the directory, setting the data
                // through setData.
                sendBroadcast(
                        Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        ).setData(Uri.fromFile(files))
                )
            }
        }
        findViewById<View>(R.id.returnShowImage).setOnClickListener {
            finish()
        }
        tvNum = findViewById(R.id.tv_num)
        viewPager = findViewById(R.id.viewpager)
    }

    override fun initData() {
        // Cleared so that running initData again does not duplicate the pages.
        urlList.clear()
        val extras = intent.extras
        var url: String? = null
        var urls: ArrayList<String>? = null
        if (extras != null) {
            url = extras.getString("url")
            urls = extras.getStringArrayList("urlList")
        }
        if (urls != null && !urls.isEmpty()) {
            urlList.addAll(urls)
        }
        // For example, urls [a, b, c] with url "b" gives 1; a url that is missing or not in the
        // list gives 0.
        val index = (0 until urlList.size).firstOrNull { urlList[it] == url } ?: 0
        val fragments: MutableList<Fragment> = ArrayList()
        for (s in urlList) {
            val fragment = PhotoFragment()
            val bundle = bundleOf("url" to s)
            fragment.arguments = bundle
            fragments.add(fragment)
        }
        position =  index
        viewPager?.adapter= MyViewPagerAdapter(fragments, activity)
        viewPager?.registerOnPageChangeCallback(mOnPageChangeCallback)
        // The callback is registered before this jump without animation, so the counter and
        // position reflect the starting page.
        viewPager?.setCurrentItem(index,false)
    }

    private  val mOnPageChangeCallback:ViewPager2.OnPageChangeCallback=object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            // Called repeatedly during a drag with the left-most visible page, so the counter
            // shows that page's 1-based number and the total count.
            tvNum?.let { it.text=String.format(getString(R.string._d_d),position + 1, urlList.size) }
            this@ShowImageActivity.position =  position
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Unregistered here because the callback was registered in initData.
        viewPager?.unregisterOnPageChangeCallback(mOnPageChangeCallback)
    }

    override fun setTitle(): Nothing? {
        return null
    }
}
