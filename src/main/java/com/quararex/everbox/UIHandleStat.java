/*
 * UI states that search threads post to SearchActivity's handler by ordinal.
 */
package com.quararex.everbox;

/**
 * 用于搜索结果中的UI操作
 *
 */
enum UIHandleStat {
	LOADING, LOADING_AND_CLEAN_RESULT, SET_RESULT, NO_RESULT, APPEND_RESULT, NETWORK_ERROR;
}
