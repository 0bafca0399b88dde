/*
 * Drives one native lottie view inside a page element and keeps play, pause and stop state in step
 * with it. The constructor creates the native view and binds it to the container. loadAnimation
 * then sets options and calls _initLottieView, which loads on the main dispatcher. Native
 * callbacks come back through _handleDataReady, _handleComplete and _emitError, and each is
 * skipped once destroy has run. Looping is native only in RESTART mode, and in REVERSE mode
 * _handleComplete replays in the opposite direction itself; applyAction uses _paused and _stopped
 * to choose between resume, replay from a boundary frame and plain play.
 */
package uts.sdk.modules.uniAnimationViewX

import io.dcloud.uniapp.UniError
import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.console
import io.dcloud.uts.numberEquals
import io.dcloud.uts.compareTo
import io.dcloud.uts.minus
import uts.sdk.modules.uniAnimationView.UniAnimationViewNative

// Android: lottie 动画实例实现，通过 bindAndroidView 挂载原生 lottie View
class AnimationInstanceImpl(container: UniNativeViewElement, loop: Boolean) {
    private var _container: UniNativeViewElement? = container
    private var _nativeView: UniAnimationViewNative? = null
    private var _autoplay = false
    private var _loop = loop
    private var _paused = false
    /**
     * Until the native view reports its data, seeks and replays are not run; earlier calls only
     * store state.
     */
    private var _dataReady = false
    /**
     * Starts true so the first play replays from a boundary frame instead of calling play on a
     * fresh view.
     */
    private var _stopped = true
    private var _destroyed = false
    private var _endedCallback: (() -> Unit)? = null
    private var _errorCallback: ((error: UniError) -> Unit)? = null
    private var _action: String = "stop"
    private var _direction: Number = 1
    private var _repeatMode: String = "RESTART"

    // 构造时即创建 native view 并绑定到容器
    init {
        this._createNativeView(container)
    }

    /**
     * Returns null without binding anything when the container has no Android activity;
     * _initLottieView tries to create the view again later.
     */
    private fun _createNativeView(container: UniNativeViewElement): UniAnimationViewNative? {
        val activity = container.getAndroidActivity()
        if (activity == null) {
            console.error("animation-view android: context is null")
            return null
        }
        val nativeView = UniAnimationViewNative(activity)
        // Each callback checks _destroyed because the native view may report after destroy has
        // run.
        nativeView.setDataReadyCallback {
            if (this._destroyed) return@setDataReadyCallback
            this._handleDataReady()
        }
        nativeView.setCompleteCallback {
            if (this._destroyed) return@setCompleteCallback
            this._handleComplete()
        }
        nativeView.setErrorCallback { kind, message ->
            if (this._destroyed) return@setErrorCallback
            this._emitError(createNativeLoadError(kind, message))
        }
        this._nativeView = nativeView
        container.bindAndroidView(nativeView)
        return nativeView
    }

    var loop: Boolean
        get() = this._loop
        set(value) {
            this.updateLoop(value)
        }

    // 当前帧：没有原生 view 时返回 0
    val currentFrame: Number
        get() = this._nativeView?.getCurrentFrame() ?: 0

    // 总帧数：没有原生 view 时返回 0
    val totalFrames: Number
        get() = this._nativeView?.getTotalFrames() ?: 0

    fun setEndedCallback(callback: () -> Unit) {
        this._endedCallback = callback
    }

    fun setErrorCallback(callback: (err: UniError) -> Unit) {
        this._errorCallback = callback
    }

    // loop 运行时可直接更新原生播放器
    fun updateLoop(value: Boolean) {
        // Example: after a non-looping animation ends with action still play, turning loop on
        // makes _restorePlayingIfNeeded call applyAction, which sees _stopped and replays from the
        // start frame.
        this._loop = value
        this._applyNativeLoop()
        this._restorePlayingIfNeeded()
    }

    /**
     * Only stores state and pushes the loop flag; frame moves and playback start later in
     * _handleDataReady. An invalid action or repeatMode keeps the previous value.
     */
    fun setOptions(loop: Boolean, autoplay: Boolean, action: String, repeatMode: String) {
        this._loop = loop
        this._autoplay = autoplay
        this.setAction(action)
        if (repeatMode == "RESTART" || repeatMode == "REVERSE") {
            this._repeatMode = repeatMode
        }
        this._applyNativeLoop()
    }

    // autoplay 开启且数据已就绪时立即播放
    fun setAutoplay(value: Boolean) {
        this._autoplay = value
        if (value && this._dataReady) {
            this.applyAction("play")
        }
    }

    // instance 层只保存 action，真正驱动仍走 applyAction
    fun setAction(value: String) {
        // Unknown values are ignored, so the previous action stays.
        when (value) {
            "play",
            "pause",
            "stop" -> {
                this._action = value
            }
        }
    }

    // instance 层归一化 repeatMode，首帧与重播逻辑都依赖它判断方向
    fun setRepeatMode(value: String) {
        if (value != "RESTART" && value != "REVERSE") {
            return
        }
        this._repeatMode = value
        // Before data is ready only the native loop flag changes; _handleDataReady applies the
        // frame reset later.
        if (!this._dataReady || this._destroyed) {
            this._applyNativeLoop()
            return
        }
        this._applyNativeLoop()
        this._resetAnimationFrame()
        // The replay uses the direction _resetAnimationFrame just set, so REVERSE starts backward
        // from the last frame and RESTART starts forward from frame 0.
        if (this._autoplay || this._action == "play") {
            this._replayAnimation(this._direction)
        }
    }

    fun applyAction(action: String) {
        if (action != "play" && action != "pause" && action != "stop") {
            return
        }
        // The action is recorded before the destroyed check, so it always reflects the last valid
        // request.
        this._action = action
        if (this._destroyed) {
            return
        }
        if (action == "play") {
            // Resume keeps the paused position; replay applies only to a stopped animation, which
            // starts again from its boundary frame.
            if (this._paused) {
                this._nativeView?.resume()
                this._paused = false
                this._stopped = false
                return
            }
            if (this._stopped) {
                this._replayAnimation(this._direction)
                return
            }
            this._nativeView?.play()
            this._paused = false
        } else if (action == "pause") {
            this._nativeView?.pause()
            this._paused = true
            this._stopped = false
        } else {
            this._nativeView?.stop()
            // Stop also rewinds to the start frame of the current repeatMode and marks the
            // animation stopped, so the next play replays.
            this._resetAnimationFrame()
        }
    }

    fun destroy() {
        // Setting _destroyed first makes pending native callbacks and a queued main-thread load
        // return early.
        this._destroyed = true
        this._endedCallback = null
        this._errorCallback = null
        this._nativeView?.destroy()
        this._nativeView = null
    }

    fun play() {
        this.applyAction("play")
    }

    fun resume() {
        this.applyAction("play")
    }

    fun pause() {
        this.applyAction("pause")
    }

    fun stop() {
        this.applyAction("stop")
    }

    // 按 frame/progress 跳转后停在目标位置
    fun goToAndStop(value: Number, isFrame: Boolean) {
        if (this._nativeView == null || this._destroyed) {
            return
        }
        this._nativeView?.goToAndStop(value.toDouble(), isFrame)
    }

    fun goToAndPlay(value: Number, isFrame: Boolean) {
        if (this._nativeView == null || this._destroyed) {
            return
        }
        // Play goes through applyAction, so when _stopped is true the replay starts from the
        // boundary frame of _direction rather than from value.
        this._nativeView?.goToAndStop(value.toDouble(), isFrame)
        this.applyAction("play")
    }

    // direction 会同步给原生层
    fun setDirection(value: Number) {
        // The value is kept even without a native view, so _initLottieView can apply it after
        // loading.
        this._direction = value
        if (this._nativeView == null || this._destroyed) {
            return
        }
        this._nativeView?.setDirection(value.toInt())
    }

    fun load(path: String, width: Number, height: Number) {
        this._initLottieView(path, width, height)
    }

    // 解析路径后在主线程加载动画到原生 view
    fun _initLottieView(path: String, width: Number, height: Number) {
        val container = this._container
        // Flags are reset before validation, so a failed load leaves the instance not ready and
        // stopped.
        this._dataReady = false
        this._stopped = true
        this._paused = false
        if (container == null) {
            console.error("animation-view android: container is null")
            this._emitError(createAnimationViewLottieError("container is null"))
            return
        }
        val animationPath = resolveAndroidAnimationPath(path)
        if (animationPath == null || animationPath.length == 0) {
            this._emitError(createAnimationViewInvalidPathError())
            return
        }
        // The instance may be destroyed before this block runs on the main dispatcher, hence the
        // check.
        UTSAndroid.getDispatcher("main").async({
            if (this._destroyed) {
                return@async
            }
            val nativeView = this._nativeView ?: this._createNativeView(container)
            if (nativeView == null) {
                return@async
            }
            // The loop flag passed is the native one, which is false in REVERSE mode.
            nativeView.load(animationPath, this._getNativeLoop(), false, width.toInt(), height.toInt())
            // 设置方向：1=正放, -1=倒放
            nativeView.setDirection(this._direction.toInt())
        })
    }

    private fun _emitError(error: UniError) {
        this._errorCallback?.invoke(error)
    }

    // lottie 数据就绪后立即设置初始播放/停止状态
    private fun _handleDataReady() {
        this._dataReady = true
        this._applyNativeLoop()
        this._resetAnimationFrame()
        if (this._autoplay || this._action == "play") {
            this._replayAnimation(this._direction)
        }
    }

    // REVERSE 循环模式下播放完成后按相反方向重播
    private fun _handleComplete() {
        // Example: with loop on, REVERSE and direction 1 at completion, it replays with -1 from
        // the last frame, and the next completion replays with 1 from frame 0; the ended callback
        // does not fire in this mode.
        if (this._repeatMode == "REVERSE" && this._loop) {
            this._replayAnimation(if (numberEquals(this._direction, 1)) -1 else 1)
            return
        }
        this._stopped = true
        this._paused = false
        this._endedCallback?.invoke()
    }

    private fun _applyNativeLoop() {
        if (this._destroyed) {
            return
        }
        this._nativeView?.setLoop(this._getNativeLoop())
    }

    private fun _restorePlayingIfNeeded() {
        if (!this._dataReady || this._destroyed) {
            return
        }
        // An animation the user stopped stays stopped, whatever autoplay says.
        if (this._action != "stop" && (this._autoplay || this._action == "play")) {
            // A paused animation is not restarted by a loop change.
            if (!this._paused) {
                this.applyAction("play")
            }
        }
    }

    // 把帧复位到当前 repeatMode 对应方向的起点
    private fun _resetAnimationFrame() {
        // Example: REVERSE gives direction -1 and the last frame, RESTART gives 1 and frame 0.
        val direction: Number = if (this._repeatMode == "REVERSE") -1 else 1
        this.setDirection(direction)
        this._moveToBoundaryFrame(direction)
        this._stopped = true
        this._paused = false
    }

    // 无论正放还是倒放，replay 都是先移动到边界帧再继续 play
    private fun _replayAnimation(direction: Number) {
        this.setDirection(direction)
        this._moveToBoundaryFrame(direction)
        this._nativeView?.play()
        this._stopped = false
        this._paused = false
    }

    private fun _moveToBoundaryFrame(direction: Number) {
        val boundaryFrame: Number = if (numberEquals(direction, -1)) this._getLastFrame() else 0
        this._nativeView?.goToAndStop(boundaryFrame.toDouble(), true)
    }

    private fun _getLastFrame(): Number {
        val totalFrames = this.totalFrames
        // Example: 60 total frames gives 59; 0 or 1 frames give 0.
        if (totalFrames > 1) {
            return totalFrames - 1
        }
        return 0
    }

    private fun _getNativeLoop(): Boolean {
        // REVERSE looping relies on completion events handled by _handleComplete, so native
        // looping is on only for RESTART.
        return this._loop && this._repeatMode == "RESTART"
    }
}
