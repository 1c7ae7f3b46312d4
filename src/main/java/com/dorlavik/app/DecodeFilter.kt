/*
 * Wraps FilterQr.decode as a file-private helper returning a NamedFilter.
 */
package com.dorlavik.app

private fun decodeFilter(value: String): NamedFilter = FilterQr.decode(value)
