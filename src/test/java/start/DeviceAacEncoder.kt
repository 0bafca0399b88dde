// Stand-in for the device's AAC encoder: Robolectric has no MediaCodec encoder for audio/mp4a-latm,
// so this one is registered with its ShadowMediaCodec and the project's MediaCodec/MediaMuxer code
// runs unchanged. It does not encode: each PCM frame becomes a packet of about the size that an
// AAC-LC packet has (an eighth of 16-bit PCM), and the output format carries the AAC-LC
// AudioSpecificConfig (csd-0) that a device encoder reports.
package start

import android.media.MediaFormat
import java.nio.ByteBuffer
import org.robolectric.shadows.ShadowMediaCodec

object DeviceAacEncoder {
    private val rates = intArrayOf(96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350)

    fun register() = ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, ShadowMediaCodec.CodecConfig(65536, 8192, object : ShadowMediaCodec.CodecConfig.Codec {
        override fun process(input: ByteBuffer, output: ByteBuffer) {
            val packet = ByteArray(input.remaining() / 8)
            input.get(packet)
            input.position(input.limit())
            output.put(packet)
        }

        override fun onConfigured(format: MediaFormat, surface: android.view.Surface?, crypto: android.media.MediaCrypto?, flags: Int) {
            val rate = rates.indexOf(format.getInteger(MediaFormat.KEY_SAMPLE_RATE))
            if (rate < 0) return
            val channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
            format.setByteBuffer("csd-0", ByteBuffer.wrap(byteArrayOf((2 shl 3 or (rate shr 1)).toByte(), ((rate and 1) shl 7 or (channels shl 3)).toByte())))
        }
    }))
}
