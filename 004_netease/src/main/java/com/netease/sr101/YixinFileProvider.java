package com.netease.sr101;

import android.support.v4.content.FileProvider;

/**
 * Serves 001's downloads ("<package>.provider", xml/yixin_sdk_file_paths) beside the app's own
 * FileProvider: one provider class holds one authority.
 */
public class YixinFileProvider extends FileProvider {
}
