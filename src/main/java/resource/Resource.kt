/*
 * Wrappers for values and error messages that the view model posts.
 */
package resource

class Resource<T>(val value: T)

class ErrorInfo(val message: String)
