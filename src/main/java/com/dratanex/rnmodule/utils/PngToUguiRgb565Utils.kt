/*
 * Converts PNG images into a binary block of a 14-byte little-endian header followed by two bytes
 * of RGB565 color per pixel, and reads that header back. Folder conversion lists the PNGs and
 * calls single-file conversion for each one. Single-file conversion decodes a file to an ARGB_8888
 * bitmap, encodes it with convertBitmapToUguiRgb565, recycles the bitmap and writes the bytes to
 * disk. The encoder writes the header through writeInt16LE/writeInt32LE, and parseHeader reads the
 * same offsets through readInt16LE/readInt32LE, so the two must change together. Alpha is
 * discarded, and the alpha size field is written as 0.
 */
package com.dratanex.rnmodule.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import java.io.ByteArrayOutputStream
import app.rn.filter.PngFileFilter
import java.io.File
import java.io.FileFilter

/**
 * PNG 转 uGUI RGB565 转换工具
 * 将 PNG 图片转换为 uGUI 库专用的 RGB565 格式
 * 
 * 格式说明：
 * 1. 文件头部：3x uint16 + 2x uint32（小端）
 *    - 图片宽度 (2字节)
 *    - 图片高度 (2字节)  
 *    - 颜色格式 (2字节)
 *    - RGB565数据大小 (4字节, uint32)
 *    - 透明通道数据大小 (4字节, uint32，保留字段)
 * 2. RGB565数据区域
 * 3. 透明通道数据区域（可选）
 * 
 */
object PngToUguiRgb565Utils {
    
    private const val TAG = "PngToUguiRgb565Utils"
    
    // 颜色格式常量
    private const val COLOR_FORMAT = 0
    
    // 文件头部大小：3x uint16 + 2x uint32 = 3*2 + 2*4 = 14 字节
    private const val HEADER_SIZE = 2 * 7
    
    // 透明通道数据大小（当前为0，因为我们只处理RGB565）
    private const val ALPHA_DATA_SIZE = 0
    
    /**
     * uGUI RGB565 文件头部信息
     */
    data class UguiRgb565Header(
        val width: Int,
        val height: Int,
        val colorFormat: Int,
        val rgb565Size: Int,
        val alphaSize: Int
    )
    
    /**
     * 转换单个PNG文件为uGUI RGB565格式
     * @param pngPath PNG文件路径
     * @param outputPath 输出的BIN文件路径，如果为null则使用相同文件名但扩展名为.bin
     * @return 成功返回输出文件路径，失败返回null
     */
    @JvmOverloads
    fun convertPngToUguiRgb565(pngPath: String, outputPath: String? = null): String? {
        /**
         * Any exception, including a failed decode or a failed write, is logged and turned into a
         * null return, which the batch method counts as a failed file.
         */
        return try {
            // ARGB_8888 gives getPixels 8 bits per channel, and inScaled = false keeps the bitmap
            // at the file's own pixel size instead of a density-scaled size.
            val options = BitmapFactory.Options().apply {
                inPreferredConfig = Bitmap.Config.ARGB_8888
                inScaled = false
            }
            
            // 读取PNG文件
            val bitmap = BitmapFactory.decodeFile(pngPath, options)
                ?: throw IllegalArgumentException("无法解码 PNG 文件: $pngPath")
            
            // 决定输出路径
            val out = outputPath ?: run {
                // Only the last extension is replaced, so "/sdcard/logo.png" becomes
                // "/sdcard/logo.bin".
                val bin = pngPath.substringBeforeLast('.') + ".bin"
                bin
            }
            
            // 转换为uGUI RGB565格式
            val ugRgb = try {
                // The bitmap's own size is passed, so the encoder's size check always passes here,
                // and finally recycles the bitmap even if encoding throws.
                convertBitmapToUguiRgb565(bitmap, bitmap.width, bitmap.height)
            } finally {
                bitmap.recycle()
            }
            
            // 写入文件
            File(out).writeBytes(ugRgb)
            
            Log.i(TAG, "转换完成：输入=$pngPath，输出=$out，大小=${ugRgb.size} 字节")
            out
        } catch (e: Exception) {
            Log.e(TAG, "转换失败: ${e.message}", e)
            null
        }
    }
    
    /** The folder filter's test ([PngFileFilter]): a file whose name ends in .png. */
    @JvmStatic
    fun isPngFile(file: File): Boolean = file.isFile && file.name.lowercase().endsWith(".png")

    /**
     * 批量转换文件夹中的 PNG 文件到 uGUI RGB565 格式
     * @param folderPath 文件夹路径
     * @param outputFolder 输出文件夹路径，如果为null则在原文件夹下创建"uguirgb565_output"子文件夹
     * @return 成功转换的文件数量
     */
    @JvmOverloads
    fun convertFolderPngToUguiRgb565(folderPath: String, outputFolder: String? = null): Int {
        // A path that is not a directory returns 0 before any output folder is created.
        val folder = File(folderPath)
        if (!folder.isDirectory) {
            Log.e(TAG, "错误: $folderPath 不是一个有效的文件夹")
            return 0
        }
        
        // 如果没有指定输出文件夹，使用默认的子文件夹
        val actualOutputFolder = outputFolder ?: File(folder, "uguirgb565_output").absolutePath
        
        // 创建输出文件夹
        val outputDir = File(actualOutputFolder).apply {
            // mkdirs also creates missing parents, and this return leaves the whole function with
            // 0, because apply is inline.
            if (!exists() && !mkdirs()) {
                Log.e(TAG, "错误: 无法创建输出文件夹 ${absolutePath}")
                return 0
            }
        }
        
        // 获取所有 PNG 文件
        val pngFiles = folder.listFiles(PngFileFilter())?.toList() ?: emptyList()
        Log.i(TAG, "在文件夹 $folderPath 中找到 ${pngFiles.size} 个PNG文件")
        
        var successCount = 0
        
        // 批量转换
        pngFiles.forEachIndexed { index, pngFile ->
            val outputPath = File(outputDir, pngFile.nameWithoutExtension + ".bin").absolutePath
            Log.i(TAG, "[${index + 1}/${pngFiles.size}] 正在转换: ${pngFile.name}")
            
            // Each file is converted on its own, so one failure doesn't stop the rest of the loop.
            val result = convertPngToUguiRgb565(pngFile.absolutePath, outputPath)
            if (result != null) {
                successCount++
            }
        }
        
        Log.i(TAG, "批量转换完成! 成功=$successCount / ${pngFiles.size}，输出文件夹: ${outputDir.absolutePath}")
        // Returns the number of non-null results, which is also 0 when the folder holds no PNGs.
        return successCount
    }
    
    /**
     * 将 Bitmap 转换为 uGUI RGB565 格式
     */
    fun convertBitmapToUguiRgb565(bitmap: Bitmap, width: Int, height: Int): ByteArray {
        // 验证目标尺寸
        if (width <= 0 || height <= 0) {
            // Zero or negative sizes are rejected before any buffer is sized from them.
            throw IllegalArgumentException("Invalid target size: ${width}x${height}")
        }
        
        // 原始尺寸必须与目标尺寸一致
        if (bitmap.width != width || bitmap.height != height) {
            // The width and height parameters only confirm the bitmap's size, and no scaling
            // happens.
            throw IllegalArgumentException(
                "Bitmap size ${bitmap.width}x${bitmap.height} must match target size ${width}x${height}"
            )
        }
        
        // For 320x240: 76800 pixels, 153600 color bytes, and 14 + 153600 + 0 = 153614 bytes in
        // total, which is also the stream's starting capacity.
        val pixelCount = width * height
        val rgb565DataSize = pixelCount * 2 // 2字节/像素
        val totalSize = HEADER_SIZE + rgb565DataSize + ALPHA_DATA_SIZE
        
        Log.d(TAG, "convertBitmapToUguiRgb565: width=$width, height=$height, rgb565Size=$rgb565DataSize, fileSize=$totalSize")
        
        val outputStream = ByteArrayOutputStream(totalSize)
        
        // 1. 写入文件头部 - 3x uint16 + 2x uint32 (小端，低字节在前)
        writeInt16LE(outputStream, width)      // 图片宽度
        // The 16-bit fields keep only the low 16 bits, so widths and heights up to 65535 are
        // stored exactly.
        writeInt16LE(outputStream, height)     // 图片高度  
        writeInt16LE(outputStream, COLOR_FORMAT) // 颜色格式
        writeInt32LE(outputStream, rgb565DataSize) // RGB565数据大小 (4字节)
        writeInt32LE(outputStream, ALPHA_DATA_SIZE) // 透明通道数据大小 (4字节)
        
        // 2. 转换像素数据为RGB565格式
        val pixels = IntArray(pixelCount)
        // Stride equals width, so pixels are filled row by row from the top-left corner, and the
        // color data keeps that order.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        
        // 只转换RGB565颜色数据（不包括透明通道）
        for (pixel in pixels) {
            // A color int is laid out as ARGB. For 0xFF336699, r=51, g=102 and b=153 become 6, 25
            // and 19 after dropping low bits, and they pack to (6<<11)|(25<<5)|19 = 0x3333.
            val r = (pixel shr 16) and 0xFF
            val g = (pixel shr 8) and 0xFF
            val b = pixel and 0xFF
            // 忽略 Alpha 通道，直接舍弃
            
            // 转换为RGB565格式
            val rgb565 = ((r shr 3) shl 11) or ((g shr 2) shl 5) or (b shr 3)
            
            // 写入RGB565值（小端，低字节在前）
            outputStream.write(rgb565 and 0xFF)
            // Low byte first: pure red packs to 0xF800 and is written as 0x00 then 0xF8.
            outputStream.write((rgb565 shr 8) and 0xFF)
        }
        
        // 3. 跳过透明通道数据（当前为0大小）
        
        Log.d(TAG, "convertBitmapToUguiRgb565: conversion completed, outputSize=${outputStream.size()}")
        return outputStream.toByteArray()
    }
    
    /**
     * 读取16位小端序整数
     */
    private fun readInt16LE(data: ByteArray, offset: Int): Int {
        // Masking with 0xFF stops sign extension of Kotlin's signed Byte. For example, bytes 0x40,
        // 0x01 give 0x0140 = 320.
        return ((data[offset].toInt() and 0xFF) or ((data[offset + 1].toInt() and 0xFF) shl 8))
    }
    
    /**
     * 读取32位小端序整数
     */
    private fun readInt32LE(data: ByteArray, offset: Int): Int {
        // A top byte of 0x80 or more sets bit 31, so values of 2^31 and above come back negative.
        return ((data[offset].toInt() and 0xFF) or 
                ((data[offset + 1].toInt() and 0xFF) shl 8) or 
                ((data[offset + 2].toInt() and 0xFF) shl 16) or 
                ((data[offset + 3].toInt() and 0xFF) shl 24))
    }
    
    /**
     * 写入16位小端序整数
     */
    private fun writeInt16LE(stream: ByteArrayOutputStream, value: Int) {
        // ByteArrayOutputStream.write stores only the low 8 bits of its argument, so each call
        // emits exactly one byte.
        stream.write(value and 0xFF)
        stream.write((value shr 8) and 0xFF)
    }
    
    /**
     * 写入32位小端序整数
     */
    private fun writeInt32LE(stream: ByteArrayOutputStream, value: Int) {
        stream.write(value and 0xFF)
        stream.write((value shr 8) and 0xFF)
        stream.write((value shr 16) and 0xFF)
        stream.write((value shr 24) and 0xFF)
    }
    
    /**
     * 解析 uGUI RGB565 文件头部信息
     */
    fun parseHeader(binPath: String): UguiRgb565Header? {
        return try {
            val file = File(binPath)
            // The whole file is read, although only the first 14 bytes are decoded.
            val data = file.readBytes()
            // Only the length is checked. The size fields are not compared with the file length,
            // and the color format is not validated.
            if (data.size < HEADER_SIZE) {
                Log.e(TAG, "错误: 文件太小，不是有效的 uGUI RGB565 格式")
                return null
            }
            
            // 读取头部信息
            val width = readInt16LE(data, 0)      // 前2字节：宽度
            val height = readInt16LE(data, 2)     // 2-3字节：高度
            val colorFormat = readInt16LE(data, 4)  // 4-5字节：颜色格式
            val rgb565Size = readInt32LE(data, 6)   // 6-9字节：RGB565数据大小
            val alphaSize = readInt32LE(data, 10)   // 10-13字节：透明通道数据大小
            
            Log.i(TAG, "文件: $binPath，大小: ${data.size} 字节")
            Log.i(TAG, "图片宽度: $width")
            Log.i(TAG, "图片高度: $height")
            Log.i(TAG, "色彩格式: 0x%04x".format(colorFormat))
            Log.i(TAG, "RGB565数据大小: $rgb565Size")
            Log.i(TAG, "透明通道数据大小: $alphaSize")
            
            UguiRgb565Header(width, height, colorFormat, rgb565Size, alphaSize)
        } catch (e: Exception) {
            Log.e(TAG, "读取文件失败: ${e.message}", e)
            null
        }
    }
    
    /**
     * 将 RGB565 转换为十六进制字符串
     */
    fun rgb565ToHexString(rgb565Value: Int): String {
        // Masking to 16 bits gives four lowercase hex digits, so 0xF800 gives "f800" and -1 gives
        // "ffff".
        return "%04x".format(rgb565Value and 0xFFFF)
    }
}
