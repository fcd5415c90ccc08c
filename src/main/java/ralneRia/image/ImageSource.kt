/*
 * Common type for the image data that a texture uploads and later disposes.
 */
package ralneRia.image

import ralneRia.gl.Disposable

interface ImageSource : Disposable
