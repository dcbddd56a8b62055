/*
 * Launches other apps: a Weibo profile with a browser fallback, and an app store page for a schema
 * URL. startMarket tests a fixed list of store packages with isInstalled and opens the URL in the
 * first one present. If none is found, it maps the uppercased device brand to a store through
 * getBrandMarket and tries that store instead. Every launch adds FLAG_ACTIVITY_NEW_TASK, so any
 * Context can be passed in. The private constructor is called only by getInstance, which builds
 * one instance lazily; no other state is kept.
 */
package com.example.totomohiro.hnstudy.utils

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log

import com.yz.base.util.ToastUtil

import java.util.Locale

//各种各样的第三方跳转

class TheThirdPartyUtils private constructor() {



    /**
     * Store package names used by startMarket's fixed list and by getBrandMarket; a name passed to
     * the private startMarket becomes the Intent's only allowed target.
     */
    object PackageName {
        /**
         * 谷歌
         */
        const val GOOGLE_PACKAGE_NAME = "com.android.vending"
        /**
         * 百度手机助手
         */
        const val BAIDU_PACKAGE_NAME = "com.baidu.appsearch"
        /**
         * 360手机助手
         */
        const val QH360_PACKAGE_NAME = "com.qihoo.appstore"
        /**
         * 豌豆荚
         */
        const val WANDOUJIA_PACKAGE_NAME = "com.wandoujia.phonenix2"
        /**
         * 腾讯应用宝
         */
        const val TENCENT_PACKAGE_NAME = "com.tencent.android.qqdownloader"
        /**
         * 小米
         */
        const val XIAOMI_PACKAGE_NAME = "com.xiaomi.market"
        /**
         * 华为
         */
        const val HUAWEI_PACKAGE_NAME = "com.huawei.appmarket"
        /**
         * 魅族
         */
        const val MEIZU_PACKAGE_NAME = "com.meizu.mstore"
        /**
         * 联想乐商店
         */
        const val LIANXIANG_PACKAGE_NAME = "com.lenovo.leos.appstore"
        /**
         * VIVO
         */
        const val VIVO_PACKAGE_NAME = "com.bbk.appstore"

        /**
         * OPPO
         */
        const val OPPO_PACKAGE_NAME = "com.oppo.market"

        /**
         * 木蚂蚁
         */
        const val MUMAYI_PACKAGE_NAME = "com.mumayi.market.ui"

        /**
         * 中兴
         */
        const val ZTE_PACKAGE_NAME = "zte.com.market"

        /**
         * 美图
         */
        const val MEITU_PACKAGE_NAME = "com.android.mobile.appstore"

        /**
         * 努比亚
         */
        const val NIUBIA_PACKAGE_NAME = "com.nubia.neostore"

        /**
         * 卓易
         */
        const val ZHUOYI_PACKAGE_NAME = "com.zhuoyi.market"
    }

    /**
     * Keys are upper case because startMarket uppercases Build.BRAND before the lookup, so a
     * device reporting "Xiaomi" matches XIAOMI_BRAND.
     */
    object BRAND {
        /**
         * 谷歌
         */
        const val GOOGLE_BRAND = "GOOGLE"
        /**
         * 索尼手机
         */
        const val SONY_BRAND = "SONY"
        /**
         * 小米手机
         */
        const val XIAOMI_BRAND = "XIAOMI"
        /**
         * 360手机
         */
        const val QH360_BRAND = "360"
        /**
         * 联想手机
         */
        const val LENOVO_BRAND = "LENOVO"
        /**
         * 一加
         */
        const val ONE_PLUS_BRAND = "ONEPLUS"
        /**
         * 华为
         */
        const val HUAWEI_BRAND = "HUAWEI"
        /**
         * 荣耀
         */
        const val HONOR_BRAND = "HONOR"
        /**
         * 魅族手机
         */
        const val MEIZU_BRAND = "MEIZU"
        /**
         * OPPO手机
         */
        const val OPPO_BRAND = "OPPO"
        /**
         * VIVO手机
         */
        const val VIVO_BRAND = "VIVO"

        /**
         * 中兴
         */
        const val ZTE_BRAND = "ZTE"

        /**
         * 美图
         */
        const val MEITU_BRAND = "MEITU"

        /**
         * 努比亚
         */
        const val NIUBIA_BRAND = "NUBIA"

        /**
         * 小辣椒
         */
        const val XIAOLAJIAO_BRAND = "XIAOLAJIAO"

    }


    /**
     * 打开微博用户主页，未安装微博时用浏览器打开链接
     */
    fun startWeibo(context: Context, id: String?, url: String?) {
        // Scans every installed package rather than asking for one by name as isInstalled does.
        val query = isPackageInstalled(context, "com.sina.weibo")

        if (query) {
            // The explicit component and "uid" extra go straight to the Weibo profile screen;
            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
            context.startActivity(
                Intent()
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setComponent(
                        ComponentName(
                            "com.sina.weibo",
                            "com.sina.weibo.page.ProfileInfoActivity"
                        )
                    )
                    .putExtra("uid", id)
            )
        } else {
            // Without Weibo, url opens in whatever app handles ACTION_VIEW for it; neither launch
            // sits in a try, so an ActivityNotFoundException reaches the caller.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /**
     * 在手机中查询指定包名是否已安装
     *
     * @param context     上下文
     * @param packageName 包名
     *
     * @return true 存在 false 不存在
     */
    fun isPackageInstalled(context: Context, packageName: String): Boolean {
        val packageManager = context.packageManager
        // With no PackageManager it shows a toast and reports false without scanning.
        if (packageManager == null) {
            ToastUtil.showToast("您还没有安装微博客户端")
            return false
        }
        // Flags 0 asks for no extra PackageInfo fields; the loop returns true at the first exact,
        // case-sensitive name match and false after the last entry.
        val packageList = packageManager.getInstalledPackages(0)
        for (info in packageList) {
            if (info.packageName == packageName) {
                return true
            }
        }
        return false
    }


    companion object {
        @Volatile
        private var mInstance: TheThirdPartyUtils? = null

        /**
         * The first null test skips the lock once the instance exists; the second, under the class
         * lock, stops two threads that both saw null from each building one. Despite the nullable
         * return type the result is never null, since the field is private and set only here.
         */
        fun getInstance(): TheThirdPartyUtils? {
            if (mInstance == null) {
                synchronized(TheThirdPartyUtils::class.java) {
                    if (mInstance == null) {
                        mInstance = TheThirdPartyUtils()
                    }
                }
            }
            return mInstance
        }
    }

    /**
     * 打开市场
     */
    fun startMarket(mContext: Context, schemaUrl: String) {
        try {
            // Set only by a branch that launched, so the brand fallback below runs only when none
            // of the listed stores is installed.
            var isInstalled = false
            // Conditions are tested top to bottom and only the first installed store is used, so
            // on a device with both the Huawei and Tencent stores the Huawei store opens.
            when {
                (isInstalled(TheThirdPartyUtils.PackageName.HUAWEI_PACKAGE_NAME, mContext)) -> {
                    isInstalled = true
                    startMarket(mContext, schemaUrl, TheThirdPartyUtils.PackageName.HUAWEI_PACKAGE_NAME)
                }
                (isInstalled(TheThirdPartyUtils.PackageName.VIVO_PACKAGE_NAME, mContext)) -> {
                    isInstalled = true
                    startMarket(mContext, schemaUrl, TheThirdPartyUtils.PackageName.VIVO_PACKAGE_NAME)
                }
                (isInstalled(TheThirdPartyUtils.PackageName.MEIZU_PACKAGE_NAME, mContext)) -> {
                    isInstalled = true
                    startMarket(mContext, schemaUrl, TheThirdPartyUtils.PackageName.MEIZU_PACKAGE_NAME)
                }
                (isInstalled(TheThirdPartyUtils.PackageName.LIANXIANG_PACKAGE_NAME, mContext)) -> {
                    isInstalled = true
                    startMarket(mContext, schemaUrl, TheThirdPartyUtils.PackageName.LIANXIANG_PACKAGE_NAME)
                }
                (isInstalled(TheThirdPartyUtils.PackageName.MUMAYI_PACKAGE_NAME, mContext)) -> {
                    isInstalled = true
                    startMarket(mContext, schemaUrl, TheThirdPartyUtils.PackageName.MUMAYI_PACKAGE_NAME)
                }
                (isInstalled(TheThirdPartyUtils.PackageName.WANDOUJIA_PACKAGE_NAME, mContext)) -> {
                    isInstalled = true
                    startMarket(mContext, schemaUrl, TheThirdPartyUtils.PackageName.WANDOUJIA_PACKAGE_NAME)
                }
                (isInstalled(TheThirdPartyUtils.PackageName.BAIDU_PACKAGE_NAME, mContext)) -> {
                    isInstalled = true
                    startMarket(mContext, schemaUrl, TheThirdPartyUtils.PackageName.BAIDU_PACKAGE_NAME)
                }
                (isInstalled(TheThirdPartyUtils.PackageName.TENCENT_PACKAGE_NAME, mContext)) -> {
                    isInstalled = true
                    startMarket(mContext, schemaUrl, TheThirdPartyUtils.PackageName.TENCENT_PACKAGE_NAME)
                }
            }
            // Example: Build.BRAND "OnePlus" becomes "ONEPLUS" and opens the OPPO store package;
            // an unlisted brand yields an empty package name for setPackage.
            if (!isInstalled) {
                // 未找到通用市场时，按手机品牌选择对应的应用市场
                startMarket(
                    mContext, schemaUrl,
                    getBrandMarket(Build.BRAND.uppercase(Locale.getDefault()))
                )
            }
        } catch (e: ActivityNotFoundException) {
            // ActivityNotFoundException is caught first because it is also an Exception; the
            // broader catch logs any other failure with its message.
            Log.e("MarketUtils", "要跳转的应用市场不存在!")
        } catch (e: Exception) {
            Log.e("MarketUtils", "其他错误：" + e.message)
        }
    }

    private fun startMarket(
        mContext: Context,
        schema_url: String,
        marketPackageName: String
    ) {
        // setPackage limits resolution to the chosen store, so if that store cannot handle the
        // URI, startActivity throws ActivityNotFoundException.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(schema_url))
        intent.setPackage(marketPackageName)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        mContext.startActivity(intent)
    }

    //判断手机中是否安装相关的市场应用
    private fun isInstalled(packageName: String, context: Context): Boolean {
        var packageInfo: PackageInfo?

        if (packageName.isEmpty()) {
            // An empty name returns false without querying the PackageManager.
            return false
        }
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed; the
            // catch turns that into null and so into false.
            packageInfo = context.packageManager
                .getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            packageInfo = null
        }

        return packageInfo != null
    }


    /**
     * 获取品牌对应的应用市场（见常量声明）
     */
    @SuppressLint("DefaultLocale")
    private fun getBrandMarket(brandName: String): String {
        // Matches are exact: Sony and Google share the Play store package, Huawei and Honor share
        // Huawei's, OnePlus goes to the OPPO store, and any other brand string gets an empty
        // string.
        return when (brandName) {
            TheThirdPartyUtils.BRAND.XIAOMI_BRAND -> TheThirdPartyUtils.PackageName.XIAOMI_PACKAGE_NAME
            TheThirdPartyUtils.BRAND.QH360_BRAND -> TheThirdPartyUtils.PackageName.QH360_PACKAGE_NAME
            TheThirdPartyUtils.BRAND.LENOVO_BRAND -> TheThirdPartyUtils.PackageName.LIANXIANG_PACKAGE_NAME
            TheThirdPartyUtils.BRAND.ONE_PLUS_BRAND -> TheThirdPartyUtils.PackageName.OPPO_PACKAGE_NAME
            TheThirdPartyUtils.BRAND.OPPO_BRAND -> TheThirdPartyUtils.PackageName.OPPO_PACKAGE_NAME
            TheThirdPartyUtils.BRAND.MEITU_BRAND -> TheThirdPartyUtils.PackageName.MEITU_PACKAGE_NAME
            TheThirdPartyUtils.BRAND.NIUBIA_BRAND -> TheThirdPartyUtils.PackageName.NIUBIA_PACKAGE_NAME
            TheThirdPartyUtils.BRAND.ZTE_BRAND -> TheThirdPartyUtils.PackageName.ZTE_PACKAGE_NAME
            TheThirdPartyUtils.BRAND.SONY_BRAND, TheThirdPartyUtils.BRAND.GOOGLE_BRAND -> TheThirdPartyUtils.PackageName.GOOGLE_PACKAGE_NAME
            TheThirdPartyUtils.BRAND.XIAOLAJIAO_BRAND -> TheThirdPartyUtils.PackageName.ZHUOYI_PACKAGE_NAME
            TheThirdPartyUtils.BRAND.VIVO_BRAND -> TheThirdPartyUtils.PackageName.VIVO_PACKAGE_NAME
            TheThirdPartyUtils.BRAND.MEIZU_BRAND -> TheThirdPartyUtils.PackageName.MEIZU_PACKAGE_NAME
            TheThirdPartyUtils.BRAND.HUAWEI_BRAND, TheThirdPartyUtils.BRAND.HONOR_BRAND -> TheThirdPartyUtils.PackageName.HUAWEI_PACKAGE_NAME
            else -> ""
        }
    }


}
