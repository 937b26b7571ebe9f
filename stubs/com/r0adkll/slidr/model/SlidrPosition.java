// Stand-in for Slidr's SlidrPosition (com.r0adkll:slidr is not served): the edge a screen is swiped
// away from. The callers use TOP only: the screen is dragged down to close.
package com.r0adkll.slidr.model;

/**
 * Holds TOP only, unlike Slidr's enum, which offers other edges.
 */
public enum SlidrPosition {
    TOP
}
