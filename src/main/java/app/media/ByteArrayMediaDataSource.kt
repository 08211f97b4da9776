/*
 * Serves an in-memory byte array to Android media APIs as a MediaDataSource. Each read copies from
 * the array, and reads are synchronized so that calls on one instance run one at a time.
 */
package app.media

import android.media.MediaDataSource

class ByteArrayMediaDataSource(private val bytes: ByteArray) : MediaDataSource() {

    // 返回bytes的大小
    @Synchronized
    override fun getSize(): Long {
        return bytes.size.toLong()
    }

    /**
     * @param position 偏移量
     * @param buffer   被读入的字节数组
     * @param offset   写入buffer的开始位置
     * @param size     读取的最大字节数
     */
    // 从position位置开始读取，填充到buffer的offset处
    @Synchronized
    override fun readAt(position: Long, buffer: ByteArray, offset: Int, size: Int): Int {
        if (position >= bytes.size) return -1
        return clampReadLength(size, position).apply {
            System.arraycopy(bytes, position.toInt(), buffer, offset, this)
        }
    }

    // 读取长度不超过bytes的末尾
    fun clampReadLength(size: Int, position: Long): Int {
        val length = size.toLong()
        val currentPosition = position + length
        // Trims the request at the array end: with 10 bytes, position 8 and size 5, the end is 13,
        // which is past 10, so the length is 5 - 3 = 2.
        return (if (currentPosition > bytes.size) length - (currentPosition - bytes.size) else length).toInt()
    }

    @Synchronized
    override fun close() {
    }
}
