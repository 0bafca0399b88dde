// Stand-in for Lottie (com.airbnb.lottie), the animation renderer: a plain view that draws nothing. It
// loads a composition's JSON from a string or a URL, reads its frames and frame rate, and plays it
// frame by frame on the main thread (play, pause, resume, cancel, frame and progress, speed and
// direction, repeats), reporting loaded, repeat, ended and failure to its listeners.
package com.airbnb.lottie

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.widget.ImageView
import java.net.URL
import org.json.JSONObject

object LottieDrawable {
    const val RESTART = ValueAnimator.RESTART
    const val REVERSE = ValueAnimator.REVERSE
    const val INFINITE = ValueAnimator.INFINITE
}

fun interface LottieListener<T> {
    fun onResult(result: T)
}

fun interface LottieOnCompositionLoadedListener {
    fun onCompositionLoaded(composition: LottieComposition)
}

/** Frames from the in point to the out point at the frame rate; the duration is in milliseconds. */
class LottieComposition(val startFrame: Float, private val endFrame: Float, val frameRate: Float) {
    fun getEndFrame(): Float = endFrame

    val duration: Float
        get() = (endFrame - startFrame) / frameRate * 1000f

    companion object {
        /** A composition is a JSON object with a frame rate "fr", in and out points "ip" < "op", and "layers". */
        fun fromJson(json: String): LottieComposition {
            val root = JSONObject(json)
            val composition = LottieComposition(root.getDouble("ip").toFloat(), root.getDouble("op").toFloat(), root.getDouble("fr").toFloat())
            root.getJSONArray("layers")
            require(composition.frameRate > 0f && composition.endFrame > composition.startFrame) { "Composition has no frames" }
            return composition
        }
    }
}

private const val FRAME_MS = 16L

open class LottieAnimationView(context: Context) : ImageView(context) {
    private val main = Handler(Looper.getMainLooper())
    private val frame = Runnable { advance() }
    private val loadedListeners = ArrayList<LottieOnCompositionLoadedListener>()
    private val animatorListeners = ArrayList<Animator.AnimatorListener>()
    private var failureListener: LottieListener<Throwable>? = null
    private var started = false
    private var running = false
    private var repeats = 0
    private var lastTick = 0L
    /** Handed to the animator listeners as the animation they hear about. */
    private val animator = ValueAnimator()

    var composition: LottieComposition? = null
        private set
    var repeatCount = 0
    var repeatMode = LottieDrawable.RESTART
    /** Negative plays backwards. */
    var speed = 1f
    /** 0 at the first frame, 1 at the last. */
    var progress = 0f
        set(value) { field = value.coerceIn(0f, 1f) }

    /** A rendering option; this view draws nothing. */
    fun enableMergePathsForKitKatAndAbove(enable: Boolean) {}

    fun addLottieOnCompositionLoadedListener(listener: LottieOnCompositionLoadedListener) { loadedListeners += listener }

    fun setFailureListener(listener: LottieListener<Throwable>?) { failureListener = listener }

    fun addAnimatorListener(listener: Animator.AnimatorListener) { animatorListeners += listener }

    fun removeAllAnimatorListeners() = animatorListeners.clear()

    /** No update listener can be added to this view, so there is none to remove. */
    fun removeAllUpdateListeners() {}

    fun setAnimationFromJson(json: String, cacheKey: String?) {
        val loaded = try {
            LottieComposition.fromJson(json)
        } catch (error: Exception) {
            failureListener?.onResult(error)
            return
        }
        cancelAnimation()
        composition = loaded
        progress = 0f
        loadedListeners.toList().forEach { it.onCompositionLoaded(loaded) }
    }

    /** Fetches the JSON off the main thread, then loads it on the main thread. */
    fun setAnimationFromUrl(url: String) {
        Thread {
            val json = runCatching { URL(url).readText() }
            main.post { json.fold({ setAnimationFromJson(it, url) }, { failureListener?.onResult(it) }) }
        }.start()
    }

    fun getFrame(): Int {
        val current = composition ?: return 0
        return (current.startFrame + progress * (current.getEndFrame() - current.startFrame)).toInt()
    }

    /** Plays on from the current progress; from the end it plays in, it starts over at the other end. */
    fun playAnimation() {
        if (speed < 0f && progress <= 0f) progress = 1f
        if (speed >= 0f && progress >= 1f) progress = 0f
        repeats = 0
        run()
    }

    fun resumeAnimation() = run()

    fun pauseAnimation() = halt()

    /** Stops where it is; a started animation reports cancel, then end. */
    fun cancelAnimation() {
        halt()
        if (!started) return
        started = false
        animatorListeners.toList().forEach { it.onAnimationCancel(animator) }
        animatorListeners.toList().forEach { it.onAnimationEnd(animator) }
    }

    private fun run() {
        if (composition == null || running) return
        running = true
        lastTick = SystemClock.uptimeMillis()
        main.postDelayed(frame, FRAME_MS)
        if (!started) {
            started = true
            animatorListeners.toList().forEach { it.onAnimationStart(animator) }
        }
    }

    private fun halt() {
        running = false
        main.removeCallbacks(frame)
    }

    private fun advance() {
        val current = composition ?: return
        val now = SystemClock.uptimeMillis()
        val deltaTime = now - lastTick
        lastTick = now
        main.postDelayed(frame, FRAME_MS)
        val next = progress + deltaTime * speed / current.duration
        if (next in 0f..1f) {
            progress = next
            return
        }
        if (repeatCount == LottieDrawable.INFINITE || repeats < repeatCount) {
            repeats++
            if (repeatMode == LottieDrawable.REVERSE) {
                speed = -speed
                progress = if (next > 1f) 2f - next else -next
            } else {
                progress = if (next > 1f) next - 1f else next + 1f
            }
            animatorListeners.toList().forEach { it.onAnimationRepeat(animator) }
            return
        }
        progress = if (next > 1f) 1f else 0f
        halt()
        started = false
        animatorListeners.toList().forEach { it.onAnimationEnd(animator) }
    }
}
