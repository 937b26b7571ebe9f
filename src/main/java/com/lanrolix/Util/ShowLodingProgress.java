package com.lanrolix.Util;

/**
 * A loading progress entry. StaticObj only declares fields and lists of this type; the loader
 * itself is shown through CLoading.
 */
public class ShowLodingProgress {
}
