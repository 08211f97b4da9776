/*
 * Turns files into content URIs served by the app's FileProvider, called directly or through a
 * File extension.
 */
package com.obvonix.musclefitness.util

import android.content.Context
import android.net.Uri

import androidx.core.content.FileProvider

import java.io.File

object FileUriUtil {

    fun File.toUri(context: Context): Uri = getFileProviderUri(this, context)

    fun getFileProviderUri(file: File, context: Context): Uri {
        // FileProvider throws IllegalArgumentException for a file outside its configured paths.
        return FileProvider.getUriForFile(
            context, context.packageName + ".fileProvider", file
        )
    }

}
