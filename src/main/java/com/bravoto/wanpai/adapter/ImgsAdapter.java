package com.bravoto.wanpai.adapter;

/**
 * The detail screen's picture adapter. activity.DetailActivity only declares a field of this type
 * and never creates or calls it, so it has no members.
 */
public class ImgsAdapter {
}
