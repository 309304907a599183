package com.brideno.audio;

import com.brideno.core.Resource;

/**
 * One audio or downloadable item given to a DownloadMp3Layout (resource id, title, URL, parent id
 * and image URL).
 */
public class Audio extends Resource {
}
