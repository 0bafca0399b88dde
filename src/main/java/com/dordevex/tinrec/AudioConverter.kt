/*
 * Converts a PCM WAV file into AAC audio, written either as a raw stream of ADTS-framed packets
 * or, through MediaMuxer, as an MPEG-4 (M4A) file. Both converters read the format from the WAV
 * header and configure a MediaCodec AAC-LC encoder with a bitrate picked from the sample rate.
 * They then skip to the samples of the data chunk and feed the rest in chunks of exactly 1024
 * samples per channel, draining encoded packets in the same loop. The AAC path puts a header built by
 * createAdtsHeader in front of each packet; the M4A path hands packets to the muxer once the
 * encoder reports its output format. The async wrappers run a conversion on a fresh background
 * thread and post progress and the result to the main looper.
 */
package com.dordevex.tinrec

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import android.os.Handler
import android.os.Looper
import io.dcloud.uts.console
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.Executors

/**
 * Holds no fields: each conversion keeps its codec, streams and counters in locals, so concurrent
 * calls share no mutable state.
 */
object AudioConverter {

  // 读取 WAV 文件头信息
  private fun readWavHeader(wavFile: File): Triple<Int, Int, Int>? {
    try {
      // Returns (sampleRate, channels, bitsPerSample) or null; any exception while reading or
      // indexing the header is logged and also yields null, so callers only have to test for null.
      FileInputStream(wavFile).use { fis ->
        val header = ByteArray(44)
        // A single read fills the 44-byte array; any bytes it does not fill stay zero, and the
        // checks below then see those zeros.
        fis.read(header)

        // Little-endian because WAV stores its integer fields that way; the getters below use
        // absolute offsets, so the buffer position does not affect them.
        val bb = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN)

        // 检查 RIFF 标识
        val riff = String(header, 0, 4)
        if (riff != "RIFF") {
          console.log("AudioConverter: 不是有效的 WAV 文件")
          return null
        }

        bb.position(8)
        val wave = String(header, 8, 4)
        if (wave != "WAVE") {
          console.log("AudioConverter: 不是有效的 WAVE 文件")
          return null
        }

        // 查找 fmt 块
        var i = 12
        // Walks chunk headers (4-byte id, 4-byte size) from just after the 12-byte RIFF/WAVE
        // preamble, but only inside the 44 bytes already read. In a canonical file fmt sits at
        // offset 12 and matches on the first pass; a chunk placed before fmt moves i past 36 or
        // past the header and the search ends with null, while a field read beyond byte 44 throws
        // and is caught below.
        while (i < 36) {
          val chunkId = String(header, i, 4)
          val chunkSize = bb.getInt(i + 4)

          if (chunkId == "fmt ") {
            // Offsets are relative to the chunk id: +8 format tag, +10 channel count, +12 sample
            // rate, +22 bits per sample; the fields between them are not read.
            val audioFormat = bb.getShort(i + 8)
            val numChannels = bb.getShort(i + 10)
            val sampleRate = bb.getInt(i + 12)
            val bitsPerSample = bb.getShort(i + 22)

            console.log(
              "AudioConverter: WAV 参数 - 格式: $audioFormat, 采样率: $sampleRate, 声道: ${numChannels}, 位深: ${bitsPerSample}")

            // The format tag is only logged, so any tag value is accepted and the three fields are
            // returned as found.
            return Triple(sampleRate, numChannels.toInt(), bitsPerSample.toInt())
          }

          // 跳到下一个块
          i += chunkSize + 8
          if (i >= header.size) break
        }
      }
    } catch (e: Exception) {
      console.log("AudioConverter: 读取 WAV 头失败: ${e.message}")
    }
    return null
  }

  // Offset of the first sample: just past the "data" chunk's 8-byte header, found by walking the
  // chunks after the 12-byte RIFF/WAVE preamble, so an 18-byte fmt chunk or a LIST chunk before
  // the data is not taken for audio. 44, the canonical offset, when no data chunk is found.
  private fun findDataOffset(wavFile: File): Long {
    RandomAccessFile(wavFile, "r").use { raf ->
      val chunk = ByteArray(8)
      var offset = 12L
      while (offset + 8 <= raf.length()) {
        raf.seek(offset)
        raf.readFully(chunk)
        if (String(chunk, 0, 4) == "data") return offset + 8
        // Chunks are padded to an even size.
        val size = ByteBuffer.wrap(chunk).order(ByteOrder.LITTLE_ENDIAN).getInt(4).toLong() and 0xFFFFFFFFL
        offset += 8 + size + (size and 1)
      }
    }
    return 44
  }

  // 将 WAV 文件转换为 AAC（ADTS 封装）文件
  fun convertWavToAac(
    wavPath: String,
    aacPath: String,
    onProgress: ((Int) -> Unit)? = null,
  ): Boolean {
    // Declared outside the try so the catch block can close whatever was opened before a failure;
    // each stays null until its step has run.
    var inputStream: BufferedInputStream? = null
    var outputStream: BufferedOutputStream? = null
    var encoder: MediaCodec? = null

    // Returns true only when the loop reaches end of stream and the output file is non-empty;
    // every failure path logs and returns false instead of throwing.
    try {
      val wavFile = File(wavPath)
      if (!wavFile.exists()) {
        console.log("AudioConverter: WAV 文件不存在: $wavPath")
        return false
      }

      console.log("AudioConverter: 开始转换 WAV 到 AAC")
      console.log("AudioConverter: 输入文件: $wavPath (${wavFile.length()} bytes)")
      console.log("AudioConverter: 输出文件: $aacPath")

      // 读取 WAV 文件头
      val wavInfo = readWavHeader(wavFile)
      if (wavInfo == null) {
        console.log("AudioConverter: 无法读取 WAV 文件头")
        return false
      }

      val (sampleRate, channelCount, bitsPerSample) = wavInfo

      // 创建输出文件
      val aacFile = File(aacPath)
      // Creates missing parent directories and removes a previous output so the stream below
      // always starts a new file.
      aacFile.parentFile?.mkdirs()
      if (aacFile.exists()) {
        aacFile.delete()
      }

      // 计算比特率
      val bitRate =
        when {
          // Example: 16000 Hz input gets 32000 bit/s and 44100 Hz gets 48000 bit/s; a rate between
          // bands falls into the next higher one.
          sampleRate <= 8000 -> 16000   // 8kHz
          sampleRate <= 16000 -> 32000   // 16kHz
          else -> 48000   // 44.1kHz/48kHz
        }

      // AAC 编码格式
      val format = MediaFormat.createAudioFormat(
        MediaFormat.MIMETYPE_AUDIO_AAC,
        sampleRate,
        channelCount
      ).apply {
        // AAC-LC is also the profile written into every ADTS header below, so the headers match
        // the encoded packets.
        setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
        setInteger(MediaFormat.KEY_BIT_RATE, bitRate)
        setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384)
      }

      console.log(
        "AudioConverter: AAC 编码参数 - 比特率: ${bitRate / 1000}kbps, 采样率: ${sampleRate}Hz, 声道: $channelCount")

      // 创建 AAC 编码器
      encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC)
      encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
      // start() follows configure(); only after it can input and output buffers be dequeued.
      encoder.start()

      // 打开输入输出流
      inputStream = BufferedInputStream(FileInputStream(wavFile), 32768)
      // Sample data begins at the data chunk, the same offset subtracted in totalDataSize below.
      val dataOffset = findDataOffset(wavFile)
      inputStream.skip(dataOffset)  // 跳过 WAV 头

      outputStream = BufferedOutputStream(FileOutputStream(aacFile), 32768)

      val bufferInfo = MediaCodec.BufferInfo()

      // 关键：AAC 必须按 frame 对齐编码
      val samplesPerFrame = 1024 // AAC-LC 每帧 1024 个采样点
      // Bytes of PCM for one AAC frame. Example: 16-bit stereo gives 1024 * 2 * 2 = 4096 bytes;
      // 16-bit mono gives 2048.
      val expectedInputSize =
        samplesPerFrame * channelCount * (bitsPerSample / 8) // 每帧的字节数

      // 计算每帧应该对应的时间戳（微秒）
      // 1024 samples / sampleRate seconds = 1024 * 1000000 / sampleRate microseconds
      val frameDurationUs = (samplesPerFrame * 1_000_000L) / sampleRate

      val buffer = ByteArray(expectedInputSize) // ✅ 一次读取 1 个 AAC frame

      // Used only for progress; a file that ends at or before its samples makes it zero or
      // negative, and the totalDataSize > 0 test then turns progress reporting off.
      val totalDataSize = wavFile.length() - dataOffset // 减去 WAV 头
      var totalBytesEncoded = 0L
      // Starts at -1 so the first qualifying value, 0, is still reported.
      var lastProgress = -1

      var inputDone = false
      var outputDone = false
      var isFirstFrame = true
      // Advances by frameDurationUs per queued frame, so frame n carries n * frameDurationUs.
      // Integer division truncates: 16000 Hz gives exactly 64000 us, 44100 Hz gives 23219 us
      // instead of about 23219.95.
      var presentationTimeUs = 0L // ✅ 维护时间戳

      console.log(
        "AudioConverter: AAC frame 对齐参数 - 每帧: $samplesPerFrame samples, $expectedInputSize bytes, 时长: ${frameDurationUs}us")

      // Each pass offers at most one input frame and drains at most one output buffer, both with 1
      // ms timeouts, so a full encoder on one side does not stall the other; the loop ends only
      // when an output buffer carries the end-of-stream flag.
      while (!outputDone) {
        if (!inputDone) {
          // A negative index means no input buffer was free within the timeout; the next pass
          // simply tries again.
          val inputBufferIndex =
            encoder.dequeueInputBuffer(1000) // 不阻塞太久
          if (inputBufferIndex >= 0) {
            val inputBuffer = encoder.getInputBuffer(inputBufferIndex)

            if (inputBuffer != null) {
              inputBuffer.clear()

              var totalRead = 0

              // ✅ 必须填满一个 AAC frame
              while (totalRead < expectedInputSize) {
                // read may return fewer bytes than asked, so reading repeats until a whole frame
                // is gathered or the file ends.
                val readSize = inputStream.read(buffer, totalRead, expectedInputSize - totalRead)
                if (readSize < 0) {
                  // A short tail is padded with silence to a whole frame. Example: 500 leftover
                  // bytes with a 2048-byte frame leave bytes 500 to 2047 zero, adding 1548 bytes
                  // of silence at the end.
                  if (totalRead > 0) {
                    // 文件结束但没填满一帧：用 0 补齐为完整一帧
                    for (i in totalRead until expectedInputSize) buffer[i] = 0
                    totalRead = expectedInputSize
                  } else {
                    // 完全没读到数据：发 EOS
                    encoder.queueInputBuffer(
                      inputBufferIndex,
                      0,
                      0,
                      presentationTimeUs,
                      MediaCodec.BUFFER_FLAG_END_OF_STREAM
                    )
                    // After the empty end-of-stream buffer no more input is queued; draining
                    // continues until the encoder echoes the flag on an output buffer.
                    inputDone = true
                    break
                  }
                } else {
                  totalRead += readSize
                }
              }

              // inputDone is tested because this buffer index was already handed back with the
              // end-of-stream flag and must not be queued a second time.
              if (!inputDone && totalRead == expectedInputSize) {
                // ✅ 刚好一帧，喂给 AAC
                inputBuffer.put(buffer, 0, totalRead)
                encoder.queueInputBuffer(
                  inputBufferIndex,
                  0,
                  totalRead,
                  presentationTimeUs,
                  0
                )

                presentationTimeUs += frameDurationUs
                totalBytesEncoded += totalRead

                // ✅ 只报 0-90%
                if (totalDataSize > 0 && onProgress != null) {
                  // Maps encoded bytes onto 0..90, leaving the rest for finishing. Example: 24576
                  // of 204800 bytes gives 24576 * 90 / 204800 = 10.8, truncated to 10 and
                  // reported; values not divisible by 5 are dropped, and a multiple of 5 skipped
                  // by a large step is never reported.
                  val progress = ((totalBytesEncoded * 90) / totalDataSize).toInt()

                  if (progress != lastProgress && progress % 5 == 0) {
                    onProgress.invoke(progress)
                    lastProgress = progress
                  }
                }
              }
            }
          }
        }

        // Negative results such as try-again or a format change carry no data and are passed over
        // here, since the ADTS stream needs no container setup.
        val outputBufferIndex = encoder.dequeueOutputBuffer(bufferInfo, 1000)

        if (outputBufferIndex >= 0) {
          // ✅ 先判断 EOS
          if ((bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            outputDone = true
          }

          // The end-of-stream buffer may still hold a final packet, so data is written even when
          // outputDone was just set.
          if (bufferInfo.size > 0) {
            val outputBuffer = encoder.getOutputBuffer(outputBufferIndex)

            // ADTS repeats profile, rate and channels in every header, so the encoder's separate
            // config block is not written into this stream.
            if (outputBuffer != null) {
              // ✅ 跳过 codec config（不要当音频写入文件）
              if ((bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                console.log("AudioConverter: 跳过编码器配置数据 (${bufferInfo.size} bytes)")
              } else {
                // ADTS 头 7字节（无 CRC）
                val aacData = ByteArray(bufferInfo.size)
                // Copies exactly size bytes starting at offset into a fresh array, since the
                // packet need not start at the front of the codec buffer.
                outputBuffer.position(bufferInfo.offset)
                outputBuffer.get(aacData, 0, bufferInfo.size)

                // Each packet gets its own 7-byte header because the header's frame-length field
                // counts that header plus this one packet.
                val adtsHeader = createAdtsHeader(aacData.size, sampleRate, channelCount)
                outputStream.write(adtsHeader)
                outputStream.write(aacData)

                if (isFirstFrame) {
                  console.log("AudioConverter: 写入第一个 AAC 帧")
                  console.log("AudioConverter: - AAC 数据大小: ${aacData.size} bytes")
                  console.log("AudioConverter: - ADTS 头大小: ${adtsHeader.size} bytes")
                  console.log("AudioConverter: - 采样率: $sampleRate Hz, 声道: $channelCount")
                  console.log(
                    "AudioConverter: - ADTS 头十六进制: ${
                      adtsHeader.joinToString(" ") { "%02X".format(it.toInt() and 0xFF) }
                    }")
                  isFirstFrame = false
                }
              }
            }
          }

          // Every dequeued index is returned to the codec, including config and end-of-stream
          // buffers; buffers not returned stay unavailable to the encoder.
          encoder.releaseOutputBuffer(outputBufferIndex, false)
        }
      }

      // 清理资源
      inputStream.close()
      // flush before close writes out the 32 KB buffered tail; the encoder is stopped, then
      // released.
      outputStream.flush()
      outputStream.close()
      encoder.stop()
      encoder.release()

      // 验证输出文件
      if (aacFile.exists() && aacFile.length() > 0) {
        console.log("AudioConverter: ✅ 转换成功: $aacPath (${aacFile.length()} bytes)")
        // 100 is only sent here, after the file check, so a callback that sees 100 can rely on a
        // non-empty output.
        onProgress?.invoke(100)
        return true
      } else {
        console.log("AudioConverter: ❌ 转换失败，输出文件不存在或为空")
        return false
      }

    } catch (e: Exception) {
      console.log("AudioConverter: ❌ 转换异常: ${e.message}")
      e.printStackTrace()

      // 清理资源
      try {
        // Each close or stop may throw as well; the first one that does skips the remaining steps
        // and is only logged.
        inputStream?.close()
        outputStream?.close()
        encoder?.stop()
        encoder?.release()
      } catch (cleanupError: Exception) {
        console.log("AudioConverter: 清理资源失败: ${cleanupError.message}")
      }

      return false
    }
  }

  // 创建 ADTS 头（7 字节，标准 ADTS 头）
  private fun createAdtsHeader(aacFrameSize: Int, sampleRate: Int, channelCount: Int): ByteArray {
    // Seven bytes because the protection-absent bit is set, so no CRC follows the header.
    val adtsHeader = ByteArray(7)

    // 采样率索引
    val sampleRateIndex =
      when (sampleRate) {
        // Index into the MPEG-4 sampling frequency table; 16000 maps to 8, and a rate not listed
        // also falls back to 8, so the header then declares 16 kHz whatever the real rate.
        96000 -> 0
        88200 -> 1
        64000 -> 2
        48000 -> 3
        44100 -> 4
        32000 -> 5
        24000 -> 6
        22050 -> 7
        16000 -> 8
        12000 -> 9
        11025 -> 10
        8000 -> 11
        else -> 8     // 默认 16kHz
      }

    // ADTS 帧长度（包含头）
    val frameLength = aacFrameSize + 7

    // The frame-length field is 13 bits spread over bytes 3 to 5, so aacFrameSize + 7 has to stay
    // below 8192 to fit.
    adtsHeader[0] = 0xFF.toByte()                    // Syncword 高8位
    adtsHeader[1] = 0xF9.toByte()                    // Syncword 低4位 + ID(1) + Layer(00) + ProtectionAbsent(1)

    // Profile(01=LC) + SampleRateIndex + Private(0) + ChannelConfig高位
    adtsHeader[2] =
      ((1 shl 6) or (sampleRateIndex shl 2) or (channelCount shr 2)).toByte()

    // ChannelConfig低位 + Original(0) + Home(0) + CopyrightIdBit(0) + CopyrightIdStart(0) + FrameLength高位
    adtsHeader[3] = (((channelCount and 0x03) shl 6) or (frameLength shr 11)).toByte()

    // FrameLength中间位
    adtsHeader[4] = ((frameLength and 0x7FF) shr 3).toByte()

    // FrameLength低位 + BufferFullness高位(5位)
    adtsHeader[5] = (((frameLength and 0x07) shl 5) or 0x1F).toByte()  // 0x1F = VBR

    // BufferFullness低位(6位) + NumberOfFrames(2位，最后2位)
    adtsHeader[6] = 0xFC.toByte()   // 1111 1100

    // Worked example for 16000 Hz mono and a 371-byte packet: frame length 378 (0x17A); byte 2 =
    // 64 or (8 shl 2) or 0 = 0x60; byte 3 = (1 shl 6) or (378 shr 11) = 0x40; byte 4 = 378 shr 3 =
    // 0x2F; byte 5 = ((378 and 7) shl 5) or 0x1F = 0x5F; giving FF F9 60 40 2F 5F FC.
    return adtsHeader
  }

  // 异步转换方法
  fun convertWavToAacAsync(
    wavPath: String,
    aacPath: String,
    onProgress: ((Int) -> Unit)? = null,
    onComplete: (Boolean) -> Unit,
  ) {
    // A new single-thread executor per call, shut down in finally once its one task ends, so
    // concurrent calls run on separate threads and none outlives its conversion.
    val executor = Executors.newSingleThreadExecutor()
    // Callbacks are posted to the main looper, so onProgress and onComplete always run on the main
    // thread, in the order they were posted.
    val handler = Handler(Looper.getMainLooper())

    executor.execute {
      try {
        // The wrapper lambda is never null, so progress is still computed and posted when
        // onProgress is null, and the posted call then does nothing. The final 100 is posted from
        // inside the conversion, so it reaches the main thread before onComplete.
        val success =
          convertWavToAac(wavPath, aacPath) { progress -> handler.post { onProgress?.invoke(progress) } }

        handler.post { onComplete(success) }

      } catch (e: Exception) {
        // convertWavToAac catches its own exceptions and returns false, so this catch only sees
        // errors raised outside it.
        console.log("AudioConverter: ❌ 异步转换异常: ${e.message}")
        e.printStackTrace()
        handler.post { onComplete(false) }
      } finally {
        executor.shutdown()
      }
    }
  }

  // 将 WAV 文件转换为 M4A 文件
  private fun convertWavToM4a(
    wavPath: String,
    m4aPath: String,
    onProgress: ((Int) -> Unit)? = null,
  ): Boolean {
    // trackIndex and muxerStarted are set together when the encoder first reports its output
    // format; until then no sample is written.
    var muxer: MediaMuxer? = null
    var inputStream: BufferedInputStream? = null
    var encoder: MediaCodec? = null
    var muxerStarted = false
    var trackIndex = -1

    try {
      val wavFile = File(wavPath)
      if (!wavFile.exists()) {
        console.log("AudioConverter: WAV 文件不存在: $wavPath")
        return false
      }

      console.log("AudioConverter: 开始转换 WAV 到 M4A")
      console.log("AudioConverter: 输入文件: $wavPath (${wavFile.length()} bytes)")
      console.log("AudioConverter: 输出文件: $m4aPath")

      // 读取 WAV 文件头
      val wavInfo = readWavHeader(wavFile)
      if (wavInfo == null) {
        console.log("AudioConverter: 无法读取 WAV 文件头")
        return false
      }

      val (sampleRate, channelCount, bitsPerSample) = wavInfo

      // 创建输出文件
      val m4aFile = File(m4aPath)
      m4aFile.parentFile?.mkdirs()
      if (m4aFile.exists()) {
        m4aFile.delete()
      }

      // 计算比特率
      val bitRate =
        when {
          // Same bands as the ADTS path plus a 22050 Hz band; anything above 22050 Hz gets 64000
          // bit/s.
          sampleRate <= 8000 -> 16000   // 8kHz
          sampleRate <= 16000 -> 32000   // 16kHz
          sampleRate <= 22050 -> 48000   // 22.05kHz
          else -> 64000   // 44.1kHz/48kHz
        }

      // AAC 编码格式
      val format = MediaFormat.createAudioFormat(
        MediaFormat.MIMETYPE_AUDIO_AAC,
        sampleRate,
        channelCount
      ).apply {
        setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
        setInteger(MediaFormat.KEY_BIT_RATE, bitRate)
        setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384)
      }

      console.log(
        "AudioConverter: M4A 编码参数 - 比特率: ${bitRate / 1000}kbps, 采样率: ${sampleRate}Hz, 声道: $channelCount")

      // 创建 AAC 编码器
      encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC)
      encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
      encoder.start()

      // 创建 MediaMuxer
      muxer = MediaMuxer(m4aPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)

      // 打开输入流
      inputStream = BufferedInputStream(FileInputStream(wavFile), 32768)
      // The muxer opened above writes straight to m4aPath; input again starts at the data chunk.
      val dataOffset = findDataOffset(wavFile)
      inputStream.skip(dataOffset)

      val bufferInfo = MediaCodec.BufferInfo()

      // AAC frame 对齐
      val samplesPerFrame = 1024
      val expectedInputSize = samplesPerFrame * channelCount * (bitsPerSample / 8)

      // frame 的时间长度（微秒）
      val frameDurationUs = (samplesPerFrame * 1_000_000L) / sampleRate

      // One frame of PCM, sized as in the ADTS path: 1024 * channels * bytes per sample.
      val buffer = ByteArray(expectedInputSize)

      val totalDataSize = wavFile.length() - dataOffset
      var totalBytesEncoded = 0L
      var lastProgress = -1

      var inputDone = false
      var outputDone = false
      var presentationTimeUs = 0L

      console.log(
        "AudioConverter: M4A frame 对齐参数 - 每帧: $samplesPerFrame samples, $expectedInputSize bytes, 时长: ${frameDurationUs}us")

      // Same interleaved feed-and-drain loop as the ADTS path; only the handling of output buffers
      // differs.
      while (!outputDone) {
        if (!inputDone) {
          val inputBufferIndex =
            encoder.dequeueInputBuffer(1000)

          if (inputBufferIndex >= 0) {
            val inputBuffer = encoder.getInputBuffer(inputBufferIndex)

            if (inputBuffer != null) {
              inputBuffer.clear()

              var totalRead = 0

              while (totalRead < expectedInputSize) {
                val readSize = inputStream.read(buffer, totalRead, expectedInputSize - totalRead)
                if (readSize < 0) {

                  if (totalRead > 0) {
                    for (i in totalRead until expectedInputSize) buffer[i] = 0
                    totalRead = expectedInputSize
                  } else {

                    encoder.queueInputBuffer(
                      inputBufferIndex,
                      0,
                      0,
                      presentationTimeUs,
                      MediaCodec.BUFFER_FLAG_END_OF_STREAM
                    )
                    inputDone = true
                    break
                  }
                } else {
                  totalRead += readSize
                }
              }

              if (!inputDone && totalRead == expectedInputSize) {
                inputBuffer.put(buffer, 0, totalRead)
                encoder.queueInputBuffer(
                  inputBufferIndex,
                  0,
                  totalRead,
                  presentationTimeUs,
                  0
                )

                presentationTimeUs += frameDurationUs
                totalBytesEncoded += totalRead

                // 只报 0-90%
                if (totalDataSize > 0 && onProgress != null) {
                  val progress = ((totalBytesEncoded * 90) / totalDataSize).toInt()

                  if (progress != lastProgress && progress % 5 == 0) {
                    onProgress.invoke(progress)
                    lastProgress = progress
                  }
                }
              }
            }
          }
        }

        val outputBufferIndex = encoder.dequeueOutputBuffer(bufferInfo, 1000)

        // MediaMuxer accepts addTrack only before start, so the track is built from the encoder's
        // output format, which carries the codec config, and the muxer is started once; a repeated
        // format change is only logged.
        if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
          // 输出格式改变，添加轨道
          val outputFormat = encoder.outputFormat
          console.log("AudioConverter: 输出格式已更改: $outputFormat")

          if (!muxerStarted) {
            trackIndex = muxer.addTrack(outputFormat)
            muxer.start()
            muxerStarted = true
            console.log("AudioConverter: MediaMuxer 已启动，音频轨道索引: $trackIndex")
          }
        } else if (outputBufferIndex >= 0) {
          // 获取输出缓冲区
          val outputBuffer = encoder.getOutputBuffer(outputBufferIndex)

          // The config bytes already travel in the track format added above, so they are not
          // written as a sample.
          if ((bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            // 跳过编码器配置数据
            console.log("AudioConverter: 收到编码器配置数据 (${bufferInfo.size} bytes)")
          } else if (bufferInfo.size > 0 && outputBuffer != null) {
            // ✅ 只写入有效的音频帧数据
            if (muxerStarted) {
              // 设置缓冲区的 position 和 limit
              outputBuffer.position(bufferInfo.offset)
              // Packets arriving before the muxer has started are dropped; position and limit
              // bound the buffer to this packet's bytes.
              outputBuffer.limit(bufferInfo.offset + bufferInfo.size)

              // bufferInfo supplies the size, timestamp and flags stored with the sample.
              muxer.writeSampleData(trackIndex, outputBuffer, bufferInfo)
            }
          }

          // ✅ 处理 EOS
          if ((bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            // Checked after writing so the final packet carried by the end-of-stream buffer is
            // still muxed.
            outputDone = true
          }

          encoder.releaseOutputBuffer(outputBufferIndex, false)
        }
      }

      // 清理资源
      inputStream.close()
      // MediaMuxer.stop throws if start was never called, hence the muxerStarted guard; stop
      // writes the file's closing metadata before release.
      if (muxerStarted) {
        muxer.stop()
      }
      muxer.release()
      encoder.stop()
      encoder.release()

      // 验证输出文件
      if (m4aFile.exists() && m4aFile.length() > 0) {
        // Percentage saved relative to the WAV size. Example: 1,000,000 bytes in and 100,000 out
        // gives 90.0.
        val compressionRatio =
          if (wavFile.length() > 0) {
            ((1.0 - m4aFile.length().toDouble() / wavFile.length().toDouble()) * 100)
          } else {
            0.0
          }

        console.log("AudioConverter: ✅ 转换成功: $m4aPath (${m4aFile.length()} bytes)")
        console.log("AudioConverter: 压缩率: ${String.format("%.1f", compressionRatio)}%")
        onProgress?.invoke(100)
        return true
      } else {
        console.log("AudioConverter: ❌ 转换失败，输出文件不存在或为空")
        return false
      }

    } catch (e: Exception) {
      console.log("AudioConverter: ❌ 转换异常: ${e.message}")
      e.printStackTrace()

      // 清理资源
      try {
        inputStream?.close()
        // Same guard as on the normal path: stop only after start.
        if (muxerStarted) {
          muxer?.stop()
        }
        muxer?.release()
        encoder?.stop()
        encoder?.release()
      } catch (cleanupError: Exception) {
        console.log("AudioConverter: 清理资源失败: ${cleanupError.message}")
      }

      return false
    }
  }

  fun convertWavToM4aAsync(
    wavPath: String,
    m4aPath: String,
    onProgress: ((Int) -> Unit)? = null,
    onComplete: (Boolean) -> Unit,
  ) {
    // One executor per call, shut down after its task, exactly as in convertWavToAacAsync.
    val executor = Executors.newSingleThreadExecutor()
    val handler = Handler(Looper.getMainLooper())

    executor.execute {
      try {
        // The non-null wrapper posts every progress value, including the final 100, to the main
        // thread ahead of onComplete.
        val success =
          convertWavToM4a(wavPath, m4aPath) { progress -> handler.post { onProgress?.invoke(progress) } }

        handler.post { onComplete(success) }

      } catch (e: Exception) {
        console.log("AudioConverter: ❌ 异步转换异常: ${e.message}")
        e.printStackTrace()
        handler.post { onComplete(false) }
      } finally {
        // shutdown lets the finished task end and stops the executor's only thread.
        executor.shutdown()
      }
    }
  }
}
