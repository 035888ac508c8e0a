/*
 * Lists four tab kinds, declared in this order with lowercase names.
 */
package tab

enum class TabType { main, addNew, search, webview }
