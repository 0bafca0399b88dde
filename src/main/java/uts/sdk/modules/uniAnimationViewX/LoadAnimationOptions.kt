/*
 * Holds the settings for loading an animation into a native view element: container, renderer,
 * path and size are required, loop and autoplay default to false, and action and repeatMode
 * default to null.
 */
package uts.sdk.modules.uniAnimationViewX

import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class LoadAnimationOptions(
	@JsonNotNull
	var container: UniNativeViewElement,
	@JsonNotNull
	var renderer: String,
	@JsonNotNull
	var loop: Boolean = false,
	@JsonNotNull
	var autoplay: Boolean = false,
	var action:  String? = null,
	var repeatMode: String? = null,
	@JsonNotNull
	var path: String,
	@JsonNotNull
	var width: Number,
	@JsonNotNull
	var height: Number
) : UTSObject()
