/*
 * Shows the shop web page in a WebView and lets the page call into the app through a JavaScript
 * object named EmBridge, for sharing, Alipay or WeChat payment, dialing, picking pictures and
 * leaving. Bridge calls arrive off the main thread, so Store forwards work as Messages to
 * MyHandler, which calls back into the fragment to run JavaScript in the page. Results reach the
 * page by three paths: Alipay through the handler, WeChat through an EventBus BaseResp, and
 * pictures through onActivityResult. The companion orderId is written when a payment starts and
 * read when its result returns, so only one payment is tracked at a time.
 */
package com.renvitia.inticaremr.ui.fragment

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RadioGroup

import androidx.fragment.app.Fragment

import com.alipay.sdk.app.PayTask
import com.renvitia.inticaremr.R
import com.renvitia.inticaremr.bean.AlipayBean
import com.renvitia.inticaremr.bean.VXBean
import com.renvitia.inticaremr.lib.manager.CacheManager
import com.renvitia.inticaremr.lib.util.Utils
import com.renvitia.inticaremr.ui.activity.web.AlbumActivity
import com.renvitia.inticaremr.ui.activity.web.StoreActivity
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import java.lang.ref.WeakReference

import kotlinx.android.synthetic.main.activity__shop.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShopFragment : Fragment() {

    /**
     * Set by setUserVisibleHint; while false, onPageStarted leaves the host's RadioGroup as it is.
     */
    var isHint = false

    /**
     * PAY, SHOW and BACK are Message.what codes for MyHandler; ALBUM and CROP are request codes
     * for the picture picker; orderId is shared by all instances and bridge calls.
     */
    companion object {
        const val PAY = 1
        const val SHOW = 3
        const val ALBUM = 4
        const val CROP = 5
        const val BACK = 6
        var orderId = ""
        private const val SHOP_HOST = "mall.shop.example"
    }

    fun emPayResult(id: String, code: String, msg: String) {
        Log.e("zz", "调用了emPayResult")
        // Status 9000 is reported to the page as code 0 with a success text; any other status
        // passes through with its message, e.g. status 6001 reaches the page as code 6001.
        if ("9000" == code) {
            wv_shop.loadUrl("javascript:emPayResult('$id', '0', '支付成功')")
        } else {
            wv_shop.loadUrl("javascript:emPayResult('$id', '$code', '$msg')")
        }
    }

    /**
     * Receives the WeChat payment response posted on EventBus, on the posting thread; the order id
     * is the one stored by emStartPay's WeChat branch, and errCode 0 becomes success.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun getMessage(resp: BaseResp) {
        if (resp.errCode == 0) {
            wv_shop.loadUrl("javascript:emPayResult('$orderId', '0', '支付成功')")
        } else {
            wv_shop.loadUrl("javascript:emPayResult('$orderId', '${resp.errCode}', '${resp.errStr}')")
        }
    }

    fun emShowImg(base64: String) {
        Log.d("emShowImg", base64)
        // The string is wrapped in single quotes, so the page receives it as one string argument.
        wv_shop.loadUrl("javascript:emShowImg('$base64')")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so getMessage receives responses for the
        // fragment's whole life.
        EventBus.getDefault().register(this)
    }

    /** The pictures emGetImg asked for, handed to the page (the host activity passes the result on). */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            // requestCode is ALBUM or CROP as chosen in emGetImg; each returned string goes to the
            // page in its own emShowImg call.
            StoreActivity.pickedImages(requireContext(), requestCode, data).forEach { emShowImg(it) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity__shop, null, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so wv_shop is already inflated when setupViews uses it.
        setupViews()
    }

    fun setupViews() {

        // Created here on the main thread, so its messages run on that thread, where the WebView
        // may be touched.
        val handler = MyHandler(this)

        val cacheDir = activity?.filesDir?.absolutePath + "cache/"
        val settings: WebSettings = wv_shop.settings
        //开启JS支持
        settings.javaScriptEnabled = true
        //使用默认缓存模式
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        //开启应用程序缓存
        settings.setAppCacheEnabled(true)
        //设置应用程序缓存文件路径
        settings.setAppCachePath(cacheDir)
        // 设置允许JS弹窗
        settings.javaScriptCanOpenWindowsAutomatically = true
        // Appends a marker to the user agent string the page receives.
        settings.userAgentString = settings.userAgentString + "renvitiaMedicalAndroid"
        // Page JavaScript reaches the bridge as EmBridge; it holds the host activity, so emGetImg
        // starts the picker for that activity's result.
        activity?.let { wv_shop.addJavascriptInterface(Store(it, handler), "EmBridge") }
        // Token plus a fresh timestamp, e.g. token abc gives abc?ts=1712345678901, so every setup
        // requests a different URL.
        val endUrl = CacheManager.getString("SHORT_TOKEN", "") + "?ts=${System.currentTimeMillis()}"
        wv_shop.loadUrl("http://mall.shop.example/product/list/$endUrl")
        wv_shop.webChromeClient = object : WebChromeClient() {
        }

        wv_shop.webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url == null) {
                    return true
                }
                val uri = Uri.parse(url)
                val scheme = uri.scheme?.lowercase()
                if ((scheme == "http" || scheme == "https") && uri.host?.lowercase() == SHOP_HOST) {
                    view?.loadUrl(url)
                } else {
                    try {
                        activity?.startActivity(Intent(Intent.ACTION_VIEW, uri))
                    } catch (e: ActivityNotFoundException) {
                        Log.e("ShopFragment", "no activity for $url")
                    }
                }
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // The RadioGroup shows only on the exact list URL built at setup, timestamp
                // included; any other page, even the list with another ts, hides it.
                if (isHint) {
                    if (url == "http://mall.shop.example/product/list/$endUrl") {
                        activity?.apply {
                            findViewById<RadioGroup>(R.id.main_radiogroup)?.visibility = View.VISIBLE
                        }
                    } else {
                        activity?.apply {
                            findViewById<RadioGroup>(R.id.main_radiogroup)?.visibility = View.GONE
                        }
                    }
                }
                super.onPageStarted(view, url, favicon)
            }
        }

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        isHint = isVisibleToUser
        super.setUserVisibleHint(isVisibleToUser)
    }

    /**
     * Reports whether the WebView has history to step back into; goBack does nothing when it has
     * none.
     */
    fun canGoBack(): Boolean {
        return wv_shop.canGoBack()
    }

    fun goBack() {
        if (wv_shop.canGoBack()) {
            wv_shop.goBack()
        }
    }

    override fun onDestroy() {
        // Unregisters before destroying the WebView so a late BaseResp does not run JavaScript on
        // a destroyed view.
        EventBus.getDefault().unregister(this)
        wv_shop?.destroy()
        super.onDestroy()
    }

    private class MyHandler(shopFragment: ShopFragment) : Handler() {
        /**
         * Held weakly so queued messages do not keep a finished fragment alive; a cleared
         * reference drops the message.
         */
        private val mShopFragment: WeakReference<ShopFragment> = WeakReference(shopFragment)

        override fun handleMessage(msg: Message) {
            val fragment: ShopFragment = mShopFragment.get() ?: return
            when (msg.what) {
                PAY -> {
                    // msg.obj is the map returned by payV2; a missing resultStatus or memo makes
                    // error throw IllegalStateException on the main thread.
                    val map = msg.obj as Map<String, String>
                    fragment.emPayResult(
                        orderId, map["resultStatus"] ?: error(""),
                        map["memo"] ?: error("")
                    )
                }
                SHOW -> {
                    val url = msg.obj as String
                    fragment.emShowImg(url)
                }
                // Posted by emExit; steps back in web history when possible.
                BACK -> {
                    fragment.goBack()
                }

            }
        }
    }

    class Store(val context: Activity, val handler: Handler?) {

        @JavascriptInterface
        fun emShareTo(target: String, url: String, imgUrl: String, title: String, description: String) {
            val image = UMImage(context, imgUrl)
            image.compressStyle = UMImage.CompressStyle.QUALITY
            val web = UMWeb(url)
            web.title = title //标题
            web.setThumb(image) //缩略图
            web.setDescription(description) //描述
            // Target 0 shares to a WeChat chat and 1 to WeChat Moments; any other value builds the
            // media but shares nothing.
            when (target) {
                "0" -> ShareAction(context).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(web).share()
                "1" -> ShareAction(context).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(web).share()
            }
        }

        @JavascriptInterface
        fun emStartPay(type: String, data: String) {
            // Type 0 is Alipay; every other value is treated as WeChat, and data must then parse
            // as VXBean.
            if ("0" == type) {
                val alipayBean = Gson().fromJson(data, AlipayBean::class.java)
                orderId = alipayBean.orderId
                // payV2 blocks until the payment screen finishes, so it runs on its own thread and
                // its result map returns to the main thread in a PAY message.
                val runnable = Runnable {
                    val alipay = PayTask(context)
                    val result = alipay.payV2(alipayBean.data, true)
                    val msg = Message()
                    msg.what = PAY
                    msg.obj = result
                    handler?.sendMessage(msg)
                }
                // 必须异步调用
                Thread(runnable).start()
            } else {
                val api: IWXAPI = WXAPIFactory.createWXAPI(context, null)
                //将weChatId改成自己的appid
                val weChatId = "YOUR_WECHAT_APP_ID"
                api.registerApp(weChatId)

                val vxBean = Gson().fromJson(data, VXBean::class.java)

                val payReq = PayReq()
                payReq.appId = vxBean.appid
                payReq.partnerId = vxBean.partnerid
                payReq.prepayId = vxBean.prepayid
                payReq.packageValue = vxBean.`package`
                payReq.nonceStr = vxBean.noncestr
                payReq.timeStamp = vxBean.timestamp
                payReq.sign = vxBean.sign
                // Kept in the shared field for getMessage and in CacheManager under ORDERID; the
                // result arrives later as a BaseResp on EventBus.
                orderId = vxBean.orderId
                CacheManager.addCache("ORDERID", vxBean.orderId)
                api.sendReq(payReq)
            }
        }

        @JavascriptInterface
        fun emCall(telephone: String) {
            Log.d("emCall", "telephone:$telephone")
            // The number from the page is passed to Utils.call unchanged.
            Utils.call(context, telephone)
        }

        /**
         * 获取文件或图片
         * type = 0图片
         */
        @JavascriptInterface
        fun emGetImg(type: Int, total: Int) {
            // Type 0 uses request code ALBUM and any other type CROP; both open AlbumActivity with
            // the same extras, and the result returns to the host activity's onActivityResult.
            if (type == 0) {
                val intent = Intent(context, AlbumActivity::class.java)
                intent.putExtra("total", total)
                intent.putExtra("type", type)
                context.startActivityForResult(intent, ALBUM)
            } else {
                val intent = Intent(context, AlbumActivity::class.java)
                intent.putExtra("total", total)
                intent.putExtra("type", type)
                context.startActivityForResult(intent, CROP)
            }
        }

        @JavascriptInterface
        fun emExit() {
            Log.e("zz", "back111")
            val msg = Message()
            msg.what = BACK
            // Going back touches the WebView, so it is sent to the main-thread handler instead of
            // running on the bridge thread.
            handler?.sendMessage(msg)
        }

    }

}
