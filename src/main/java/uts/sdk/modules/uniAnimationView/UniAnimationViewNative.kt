/*
 * A full-size FrameLayout that hosts a Lottie view and loads animation JSON from a URL, an Android
 * asset or a local file. Loop and direction are kept in fields and applied again after each load
 * and when a composition arrives. If play or resume is called before any composition exists,
 * pendingPlay is set and the composition-loaded listener starts playback. cancelledByControl stops
 * control-driven cancels from being reported as completion. After destroy, every public control
 * call returns early.
 */
package uts.sdk.modules.uniAnimationView

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.LottieOnCompositionLoadedListener
import io.dcloud.uts.console
import java.io.File
import java.io.FileNotFoundException

internal class UniAnimationViewNative(activity: Activity) : FrameLayout(activity) {
	/**
	 * Used by play and resume to post the start of playback to the main thread.
	 */
	private val mainHandler = Handler(Looper.getMainLooper())
	private val lottieView = LottieAnimationView(context)
	private var destroyed = false
	// Play was requested before a composition was loaded
	private var pendingPlay = false
	// Set when a control call cancels the animation, so the end event is not reported as completion
	private var cancelledByControl = false
	private var loopEnabled = false
	/**
	 * Holds only -1 or 1, and is mapped to Lottie speed -1f or 1f.
	 */
	private var direction = 1
	/**
	 * Stays 0 until a composition loads; goToAndStop then divides by 1.0 instead.
	 */
	private var totalFrames = 0
	private var dataReadyCallback: (() -> Unit)? = null
	private var completeCallback: (() -> Unit)? = null
	private var errorCallback: ((String, String) -> Unit)? = null
	private val animatorListener = object : AnimatorListenerAdapter() {
		// Looping animations never report completion here, and an end caused by a control cancel
		// is consumed once.
		override fun onAnimationEnd(animation: Animator) {
			if (cancelledByControl) {
				cancelledByControl = false
				return
			}
			if (!destroyed && !loopEnabled) {
				completeCallback?.invoke()
			}
		}
	}

	init {
		layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
		lottieView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
		addView(lottieView)
		lottieView.scaleType = ImageView.ScaleType.FIT_CENTER
		lottieView.enableMergePathsForKitKatAndAbove(true)
		lottieView.repeatMode = LottieDrawable.RESTART
		lottieView.addAnimatorListener(animatorListener)
		lottieView.addLottieOnCompositionLoadedListener(object : LottieOnCompositionLoadedListener {
			override fun onCompositionLoaded(composition: LottieComposition) {
				if (!destroyed) {
					// The end frame is truncated to Int, e.g. 59.9 becomes 59.
					totalFrames = composition.getEndFrame().toInt()
					applyLoop()
					applyDirection()
					dataReadyCallback?.invoke()
					// Deferred playback always calls playAnimation, even when resume set the flag.
					if (pendingPlay) {
						pendingPlay = false
						lottieView.playAnimation()
					}
				}
			}
		})
		// Load failures are reported with code "lottie". After destroy the callback is null, so
		// nothing is reported.
		lottieView.setFailureListener(fun(error: Throwable) {
			val message = error.message ?: error.toString()
			console.error("animation-view android load failed:", error)
			errorCallback?.invoke("lottie", message)
		})
	}

	fun getTotalFrames(): Int = totalFrames

	fun setDataReadyCallback(callback: (() -> Unit)?) {
		dataReadyCallback = callback
	}

	fun setCompleteCallback(callback: (() -> Unit)?) {
		completeCallback = callback
	}

	fun setErrorCallback(callback: ((String, String) -> Unit)?) {
		errorCallback = callback
	}

	fun load(path: String, loop: Boolean, autoplay: Boolean, width: Int, height: Int) {
		if (destroyed) {
			return
		}
		totalFrames = 0
		pendingPlay = false
		// Set before cancelling so the end event from the previous animation is not taken as
		// completion.
		cancelledByControl = true
		lottieView.cancelAnimation()

		setLoop(loop)
		// When no composition is present yet, play() only sets pendingPlay, and the loaded
		// listener starts playback later.
		if (isNetworkPath(path)) {
			lottieView.setAnimationFromUrl(path)
			applyLoop()
			applyDirection()
			if (autoplay) {
				play()
			}
			lottieView.requestLayout()
			lottieView.invalidate()
			return
		}
		// Both asset prefixes are stripped; any other path is read as a plain file.
		val assetPath = getAndroidAssetPath(path);
		val jsonText = try {
			if (assetPath == null) {
				val file = File(path)
				if (!file.exists() || !file.isFile) {
					console.error("animation-view android json not found:", path)
					errorCallback?.invoke("invalid_path", "animation path does not exist: " + path)
					return
				}
				file.readText()
			} else {
				context.assets.open(assetPath).bufferedReader().use {
					it.readText()
				}
			}
		} catch (error: FileNotFoundException) {
			console.error("animation-view android json not found:", path)
			errorCallback?.invoke("invalid_path", "animation path does not exist: " + path)
			return
		} catch (error: Throwable) {
			console.error("animation-view android read json failed:", error)
			errorCallback?.invoke("lottie", error.message ?: error.toString())
			return
		}
		// The path doubles as Lottie's cache key for this JSON.
		lottieView.setAnimationFromJson(jsonText, path)
		applyLoop()
		applyDirection()
		if (autoplay) {
			play()
		}
		lottieView.requestLayout()
		lottieView.invalidate()
	}

	fun setLoop(loop: Boolean) {
		loopEnabled = loop
		applyLoop()
	}

	private fun applyLoop() {
		lottieView.repeatCount = if (loopEnabled) LottieDrawable.INFINITE else 0
	}

	fun getCurrentFrame(): Int = lottieView.getFrame()

	fun setDirection(value: Int) {
		// Any negative value means reverse; zero or a positive value means forward.
		direction = if (value < 0) -1 else 1
		applyDirection()
	}

	private fun applyDirection() {
		lottieView.speed = if (direction < 0) -1f else 1f
	}

	fun play() {
		if (destroyed) {
			return
		}
		cancelledByControl = false
		if (lottieView.composition == null) {
			pendingPlay = true
			return
		}
		pendingPlay = false
		// destroyed is checked again inside the posted block because destroy may run before it
		// executes.
		mainHandler.post {
			if (!destroyed) {
				lottieView.playAnimation()
			}
		}
	}

	/**
	 * Unlike pause, this clears cancelledByControl so a later natural end is reported.
	 */
	fun resume() {
		if (destroyed) {
			return
		}
		cancelledByControl = false
		if (lottieView.composition == null) {
			pendingPlay = true
			return
		}
		pendingPlay = false
		mainHandler.post {
			if (!destroyed) {
				lottieView.resumeAnimation()
			}
		}
	}

	fun pause() {
		if (destroyed) {
			return
		}
		pendingPlay = false
		// cancelledByControl is left unchanged, since pausing does not fire an end event the way
		// cancel does.
		lottieView.pauseAnimation()
	}

	fun stop() {
		if (destroyed) {
			return
		}
		pendingPlay = false
		cancelledByControl = true
		lottieView.cancelAnimation()
		// Rewinds to the starting edge for the current direction: progress 1 when reversed, 0
		// otherwise.
		lottieView.progress = if (direction < 0) 1f else 0f
	}

	fun goToAndStop(value: Double, isFrame: Boolean) {
		if (destroyed) {
			return
		}
		// Frames example: with totalFrames 60, value 30 gives 0.5 and value 90 clamps to 1.0. Time
		// example: Lottie duration is in milliseconds, so 500 over 2000 gives 0.25. With no
		// composition loaded, the divisor falls back to 1.0.
		val progress = if (isFrame) {
			val frames = if (totalFrames > 0) totalFrames.toDouble() else 1.0
			if (frames <= 0.0) {
				0f
			} else {
				(value / frames).coerceIn(0.0, 1.0).toFloat()
			}
		} else {
			val duration = lottieView.composition?.duration?.toDouble() ?: 1.0
			if (duration <= 0.0) {
				0f
			} else {
				(value / duration).coerceIn(0.0, 1.0).toFloat()
			}
		}
		pendingPlay = false
		// The cancel below must not be reported as completion.
		cancelledByControl = true
		lottieView.cancelAnimation()
		lottieView.progress = progress
	}

	/**
	 * Can be called more than once safely, since later calls return immediately. Listeners and
	 * callbacks are cleared so nothing fires after teardown.
	 */
	fun destroy() {
		if (destroyed) {
			return
		}
		destroyed = true
		pendingPlay = false
		lottieView.cancelAnimation()
		lottieView.removeAllAnimatorListeners()
		lottieView.removeAllUpdateListeners()
		dataReadyCallback = null
		completeCallback = null
		errorCallback = null
	}

	private fun isNetworkPath(path: String): Boolean {
		return path.startsWith("http://") || path.startsWith("https://")
	}

	private fun getAndroidAssetPath(path: String): String? {
		return when {
			path.startsWith("file:///android_asset/") -> path.removePrefix("file:///android_asset/")
			path.startsWith("/android_asset/") -> path.removePrefix("/android_asset/")
			else -> null
		}
	}
}
