package com.netease.unisdk.gmbridge;

import android.support.v4.content.FileProvider;

/** Stand-in (GM bridge): the file provider its pages share picked images through (xml/gm_provider_paths). */
public class GmFileProvider extends FileProvider {
}
