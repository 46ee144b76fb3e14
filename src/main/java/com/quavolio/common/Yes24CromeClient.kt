/*
 * Serves as the WebChromeClient for the app's activities: it drives the loading progress bar and
 * Lottie animation, opens page-requested popup windows as child WebViews, shows fullscreen custom
 * views and starts image pickers for file inputs. onCreateWindow builds a child WebView, places it
 * in ActMain's sub-container with a slide-in or in ActMainSubWeb's secondary WebView, and returns
 * it through the WebViewTransport. closeSubPopupWebView tears it down through the shared childView
 * field. File choosing keeps the WebView's callback in mUploadMessage or mFilePathCallback and the
 * camera target in mCameraFilePath, then starts a chooser under a request code from Constants, so
 * the result for that code can be passed back to those fields.
 */
package com.quavolio.common

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Message
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.airbnb.lottie.LottieAnimationView
import com.quavolio.ticket.ActMain
import com.quavolio.ticket.ActMainSubWeb
import com.quavolio.ticket.R

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The init block looks up R.id.pb_loading and R.id.animation_view in the activity, so the
 * activity's layout must contain both views and be set before this client is constructed.
 */
class Yes24CromeClient(private val mActivity: Activity) : Yes24JsDialogCromeClient(mActivity) {
    //로딩
    lateinit var mUploadMessage: ValueCallback<Uri>
    var pbLoading: ProgressBar
    var animationView: LottieAnimationView

    /**
     * A non-null mCustomView marks that a fullscreen custom view is showing; mCustomViewCallback
     * and mFullscreenHolder are set and cleared together with it.
     */
    private var mCustomView: View? = null
    private var mCustomViewCallback: CustomViewCallback? = null
    private var mOriginalOrientation = 0
    private var mFullscreenHolder: FullscreenHolder? = null
    /**
     * Pending callback for onShowFileChooser; before it is replaced, the old one is answered with
     * null.
     */
    var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Set to a plain path by createCameraIntent, or to a "file:"-prefixed path by
     * openFileChooser2.
     */
    var mCameraFilePath: String? = null
    /**
     * The popup WebView currently shown, or null; there is only one at a time because
     * onCreateWindow clears the container first.
     */
    var childView: WebView? = null

    init {
        pbLoading = mActivity.findViewById(R.id.pb_loading)
        animationView = mActivity.findViewById(R.id.animation_view)
        animationView.addAnimatorListener(object: Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                LogUtil.d("animation", "animation start")
            }

            // Hides the Lottie view once it finishes so it stops covering the content; cancel and
            // repeat are only logged.
            override fun onAnimationEnd(animation: Animator) {
                animationView.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {
                LogUtil.d("animation", "animation cancel")
            }

            override fun onAnimationRepeat(animation: Animator) {
                LogUtil.d("animation", "animation repeat")
            }

        })
        pbLoading.progressDrawable =
            ContextCompat.getDrawable(mActivity, R.drawable.webview_loading_progress)
        // Starts empty; onProgressChanged fills it as pages load.
        pbLoading.progress = 0
    }

    /**
     * Undoes what onCreateWindow set up for ActMain: hides the popup, detaches, pauses and
     * destroys the child, then hands focus back to the main WebView.
     */
    fun closeSubPopupWebView() {
        // Played on the base layout just before it is set to GONE, so the popup slides out to the
        // right.
        val inAnim = AnimationUtils.loadAnimation(mActivity, R.anim.push_right_out)

        if (mActivity is ActMain) {
            mActivity.wvContent.visibility = View.VISIBLE
            mActivity.llSubWebViewBase.startAnimation(inAnim)
            mActivity.llSubWebViewBase.visibility = View.GONE
            if(childView != null) {
                // The child is removed from the view tree only for ActMain; under ActMainSubWeb it
                // stays attached until the next onCreateWindow calls removeAllViews.
                mActivity.llSubWebViewContainer.removeView(childView!!)
            }
        }
        if (childView != null) {
            // Paused before destroy so timers and media stop before the WebView is released.
            childView!!.onPause()
            childView!!.destroy()
        }
        childView = null
        if (mActivity is ActMain) {
            mActivity.wvContent.requestFocus()
        }
    }

    override fun onCreateWindow(
        view: WebView,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message
    ): Boolean {
        LogUtil.iOnCreate("onCreateWindow()...")
        LogUtil.w( "url : " + view.url)
        // Clears any earlier popup from the container so the new window replaces it instead of
        // stacking.
        if (mActivity is ActMainSubWeb) {
            mActivity.exBinding.wvContentSub.removeAllViews()
        } else if (mActivity is ActMain) {
            mActivity.llSubWebViewContainer.removeAllViews()
        }

        // Built from the parent WebView's context so it shares that view's theme and activity.
        childView = WebView(view.context)
        val newWebView = childView!!

        newWebView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        // Mirrors a typical main-content setup: JavaScript, DOM storage and multiple windows
        // enabled, zoom off, and text fixed at 100%.
        with(newWebView.settings) {
            javaScriptEnabled = true
            domStorageEnabled = true
            setSupportZoom(false)
            setBuiltInZoomControls(false)
            javaScriptCanOpenWindowsAutomatically = true
            useWideViewPort = true
            cacheMode = WebSettings.LOAD_DEFAULT
            textZoom = 100

            setSupportMultipleWindows(true)

            // 플러그인을 사용할 수 있도록 설정 (웹페이지에서 요청하는 플러그인들을 사용할 수 있게 한다.)
            pluginState = WebSettings.PluginState.ON_DEMAND
            setSupportMultipleWindows(true)
            textZoom = 100
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21+ HTTP subresources are blocked inside HTTPS pages.
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 third-party cookies are enabled for this WebView only; older versions
            // only get the global cookie switch.
            CookieManager.getInstance().setAcceptThirdPartyCookies(newWebView, true )
        }
        else{
            CookieManager.getInstance().setAcceptCookie(true)
        }

        // Reusing this client routes the popup's progress, nested popups and file choosers through
        // this same instance and its shared fields.
        newWebView.webChromeClient = this
        newWebView.webViewClient = Yes24WebviewClient(mActivity)

        val inAnim = AnimationUtils.loadAnimation(mActivity, R.anim.push_left_in)

        if (mActivity is ActMain) {
            mActivity.llSubWebViewBase.startAnimation(inAnim)
            mActivity.llSubWebViewContainer.addView(newWebView)
            mActivity.llSubWebViewBase.visibility = View.VISIBLE
            mActivity.llSubWebViewContainer.requestFocus()
        } else if (mActivity is ActMainSubWeb) {
            mActivity.exBinding.wvContentSub.addView(newWebView)
        }
        // WebView contract: the child is put into the transport and the message is sent, and
        // returning true tells the parent to load the requested window into it.
        val transport = resultMsg.obj as WebView.WebViewTransport
        transport.webView = newWebView
        resultMsg.sendToTarget()
        return true
    }

    /**
     * Each update shows the bar at that value, for example 40 displays 40%, and 100 or more hides
     * it again.
     */
    override fun onProgressChanged(view: WebView, newProgress: Int) {
        pbLoading.visibility = View.VISIBLE
        pbLoading.progress = newProgress
        if(newProgress >= 100) {
            pbLoading.visibility = View.GONE
        }
    }

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        // if a view already exists then immediately terminate the new one
        if (mCustomView != null) {
            callback.onCustomViewHidden()
            return
        }
        mOriginalOrientation = mActivity.requestedOrientation
        val decor = mActivity.window.decorView as FrameLayout
        mFullscreenHolder = FullscreenHolder(mActivity)
        // The holder is added to the window's decor view, so the custom view covers the whole
        // window and not just the WebView.
        mFullscreenHolder!!.addView(view, ViewGroup.LayoutParams.MATCH_PARENT)
        decor.addView(mFullscreenHolder, ViewGroup.LayoutParams.MATCH_PARENT)
        mCustomView = view
        mCustomViewCallback = callback
        mActivity.requestedOrientation = mOriginalOrientation
    }

    override fun onHideCustomView() {
        if (mCustomView == null) {
            return
        }
        val decor = mActivity.window.decorView as FrameLayout
        decor.removeView(mFullscreenHolder)
        mFullscreenHolder = null
        mCustomView = null
        // Never null here, since it is assigned together with mCustomView in onShowCustomView.
        mCustomViewCallback!!.onCustomViewHidden()
        mActivity.requestedOrientation = mOriginalOrientation
    }

    // Black full-screen container that swallows touches while a custom view is shown
    class FullscreenHolder(context: Context) : FrameLayout(context) {
        /**
         * Returning true consumes every touch, so nothing under the fullscreen view reacts.
         */
        override fun onTouchEvent(evt: MotionEvent): Boolean {
            return true
        }

        init {

            setBackgroundColor(context.resources.getColor(R.color.black))
        }
    }

    /**
     * The chooser's main intent is the gallery GET_CONTENT, with the camera capture offered as an
     * extra choice; acceptType is not read.
     */
    fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {
        mUploadMessage = uploadMsg
        mCameraFilePath = null
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = "image/*"
        val chooserIntent = createChooserIntent(createCameraIntent())
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i)
        mActivity.startActivityForResult(chooserIntent, Constants.RQC_FILECHOOSER_RESULTCODE)
    }

    override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String) {
        // acceptType and capture are dropped, so every request is treated as an image pick.
        openFileChooser(uploadMsg, "")
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        // fileChooserParams are ignored; a false result tells the WebView no chooser was shown.
        return openFileChooser2(filePathCallback, "")
    }

    // almost same as openFileChooser
    fun openFileChooser2(filePathCallback: ValueCallback<Array<Uri>>, acceptType: String): Boolean {
        LogUtil.v(Constants.LOGTAG, "filePath:$filePathCallback")

        // Below API 23 no chooser is started and false is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false
        }

        // If the camera and storage permission check fails, false is returned and the new callback
        // is not stored.
        val permission = PermissionManager.getInstance(mActivity)
            .checkPermission(Constants.CHECK_PERMISSION_FILECHOOSER_CAMERA_STORAGE, false)

        if (!permission) {
            return false
        }

        // Answering the previous request with null keeps its page from waiting forever.
        if (mFilePathCallback != null) {
            mFilePathCallback!!.onReceiveValue(null)
        }

        mFilePathCallback = filePathCallback

        // create a camera capture intent and include the file path where to save a photo
        var takePictureIntent : Intent?= Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The camera choice is only prepared when some app can handle ACTION_IMAGE_CAPTURE.
        if(takePictureIntent?.resolveActivity(mActivity.packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
                takePictureIntent!!.putExtra("PhotoPath", mCameraFilePath)
            } catch (e: IOException) {
                LogUtil.e("Unable to create Image File : $e")
            }
            if (photoFile != null) {
                // Kept with a "file:" prefix, while the camera app receives a content URI for the
                // same file.
                mCameraFilePath = "file:" + photoFile.absolutePath
                // The FileProvider authority must match a provider declared in the app manifest,
                // or getUriForFile throws.
                val photoURI: Uri = FileProvider.getUriForFile(mActivity.applicationContext, "com.quavolio.ticket.fileprovider", photoFile)
                takePictureIntent!!.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            } else {
                takePictureIntent = null
            }
        }
        val contentIntent = Intent(Intent.ACTION_GET_CONTENT)
        contentIntent.addCategory(Intent.CATEGORY_OPENABLE)
        contentIntent.type = "image/*"

        // Without a photo file the gallery is offered alone, so the stored callback is still answered
        val intentArray: Array<Intent?> = if (takePictureIntent != null) arrayOf(takePictureIntent) else arrayOf()
        // The gallery intent is the main target; the camera intent, if any, is added as an extra
        // choice.
        val chooserIntent = Intent(Intent.ACTION_CHOOSER)
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentIntent)
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser")
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)
        mActivity.startActivityForResult(chooserIntent, Constants.RQC_LOLLIPOP_ABOVE_FILECHOOSER_RESULT)
        return true
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        // createTempFile adds a unique number after the prefix, so names like
        // JPEG_<timestamp>_<digits>.jpg do not collide within the same second.
        val storageDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES
        )
        return File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",  /* suffix */
            storageDir /* directory */
        )
    }

    private fun createChooserIntent(vararg intents: Intent): Intent {
        val chooser = Intent(Intent.ACTION_CHOOSER)
        // The vararg arrives as an Array<Intent>, which is stored as a Parcelable array extra.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents)
        chooser.putExtra(Intent.EXTRA_TITLE, "작업 선택")
        return chooser
    }

    private fun createCameraIntent(): Intent {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Photos go to a browser-photos folder under the public DCIM directory; the result of
        // mkdirs is ignored.
        val dcimDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath + File.separator + "browser-photos")
        dcimDir.mkdirs()
        val fileName = System.currentTimeMillis().toString() + ".jpg"
        mCameraFilePath = dcimDir.absolutePath + File.separator + fileName
        // The camera app writes straight to this file through a file URI, and mCameraFilePath
        // keeps the same path.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(mCameraFilePath)))
        return cameraIntent
    }

    private fun createCamcorderIntent(): Intent {
        return Intent(MediaStore.ACTION_VIDEO_CAPTURE)
    }

    private fun createSoundRecorderIntent(): Intent {
        return Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION)
    }
}
