/*
 * Stand-in for the channel reader (com.tencent.vasdolly.helper.ChannelReaderUtil); served by no
 * registry. Reads the distribution channel written into the installed package file, here taken
 * as the package's zip comment; null when the package carries none.
 */
package com.tencent.vasdolly.helper;

import android.content.Context;

import java.io.IOException;
import java.util.zip.ZipFile;

public final class ChannelReaderUtil {
    private ChannelReaderUtil() {
    }

    public static String getChannel(Context context) {
        String apk = context.getApplicationInfo().sourceDir;
        if (apk == null) return null;
        try (ZipFile zip = new ZipFile(apk)) {
            // Reads only the zip comment, not the APK signing block that VasDolly also uses.
            String comment = zip.getComment();
            return comment == null || comment.trim().isEmpty() ? null : comment.trim();
        } catch (IOException e) {
            return null;
        }
    }
}
