/*
 * Builds each screen inside a shared activity_base shell. onCreate runs initBase, which applies
 * the theme and status-bar style, inflates an optional title bar into layoutBar and the subclass
 * layout into layoutContent, and binds ButterKnife. Only after that does it call initView.
 * Subclasses supply layoutId and initView, and they may override getBarLayout or getCustomTheme.
 * Title-bar fields are set only when getBarLayout returns nonzero, so with a zero bar layout
 * tvTitle stays uninitialized and reading it throws.
 */
package com.vellalin.recycle.base

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import butterknife.ButterKnife

import com.vellalin.recycle.R
import com.vellalin.recycle.weight.LoadingDialog

import qiu.niorgai.StatusBarCompat

abstract class BaseActivity : AppCompatActivity() {

    protected lateinit var context: Context
    protected var titleBar: View? = null
    protected lateinit var tvTitle: TextView
    protected var tvTitleLeft: TextView? = null
    protected var tvTitleRight: TextView? = null
    protected var ivTitleRight: ImageView? = null
    protected lateinit var rootContent: View
    abstract fun layoutId(): Int
    abstract fun initView(savedInstanceState: Bundle?)
    open fun getCustomTheme(): Int {
        return R.style.AppTheme
    }

    /**
     * Created on first access only, so screens that never show it build no dialog.
     */
    val loadingDialog: LoadingDialog by lazy {
        LoadingDialog.getInstance("上传中，请稍等", true)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initBase()
        // Runs after initBase, so subclasses can already use the bound views and title fields.
        initView(savedInstanceState)
    }

    private fun initBase() {
        context = this
        // Called before setContentView because setTheme must precede view inflation to take
        // effect.
        changeBarColor()
        setContentView(R.layout.activity_base)
        if (getBarLayout() != 0) {
            val barView = layoutInflater.inflate(getBarLayout(), findViewById<LinearLayout>(R.id.layoutBar), false)
            findViewById<LinearLayout>(R.id.layoutBar).addView(barView)
            titleBar = findViewById(R.id.titleBar)
            // The bar layout is expected to contain tvTitle, since it is stored in a non-null
            // lateinit field. The other title views may be absent and stay null.
            tvTitle = findViewById(R.id.tvTitle)
            tvTitleLeft = findViewById(R.id.tvTitleLeft)
            tvTitleRight = findViewById(R.id.tvTitleRight)
            ivTitleRight = findViewById(R.id.ivTitleRight)
            // The left title view acts as a back button.
            tvTitleLeft?.setOnClickListener {
                onBackPressed()
            }
        }
        rootContent = layoutInflater.inflate(layoutId(), findViewById<FrameLayout>(R.id.layoutContent), false)
        findViewById<FrameLayout>(R.id.layoutContent).addView(rootContent)
        // Binds after both the bar and the content are attached, so annotated views in either
        // layout resolve.
        ButterKnife.bind(this, this)
        Log.d("activity", javaClass.name)
    }

    open fun getBarLayout() = R.layout.layout_title_bar_white

    /**
     * 改变状态栏的颜色
     */
    private fun changeBarColor() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {/*API23:Android 6.0*/
            setTheme(R.style.AppThemeBlack)
            StatusBarCompat.cancelLightStatusBar(this)/*取消状态栏浅色模式*/
        } else {/*在6.0及以后，支持修改状态栏颜色*/
            setTheme(getCustomTheme())
            StatusBarCompat.changeToLightStatusBar(this)/*设置状态栏为白底-黑字*/
        }
    }

    /**
     * Android App不跟着系统字体大小而改变
     */
    override fun getResources(): Resources {
        // Every call resets the shared resources to a default Configuration. That sets fontScale
        // to 1, so sp text ignores the system font size.
        val res = super.getResources()
        val config = Configuration()
        config.setToDefaults()
        res.updateConfiguration(config, res.displayMetrics)
        return res
    }

    /**
     * Returns true for every subclass; it is not open, so subclasses cannot override it.
     */
    fun isNeedOrientation(): Boolean {
        return true
    }

}
