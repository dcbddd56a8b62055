/*
 * Sets up process-wide state at startup: stores the application context in ContextHolder, turns
 * debug logging off, installs the crash handler, and registers default header and footer factories
 * for every pull-to-refresh layout.
 */
package com.example.totomohiro.hnstudy.app

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex
import com.example.totomohiro.hnstudy.utils.CrashHandler
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yz.base.ContextHolder

import com.yz.base.util.KLog
import com.yz.widget.MyRefreshAnimHeader

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        ContextHolder.setApplicationContext(applicationContext)
        KLog.DEBUG = false
        //初始化异常处理
        CrashHandler.getInstance().init()
        //初始化下拉刷新
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ ->
            MyRefreshAnimHeader(context)
        }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ ->
            ClassicsFooter(context)
        }
    }

    override fun attachBaseContext(base: Context) {
        // MultiDex.install comes after super.attachBaseContext because it needs the base context
        // that call attaches, and it runs before onCreate.
        super.attachBaseContext(base)
        //将应用上下文注入多包
        MultiDex.install(this)
    }

}
