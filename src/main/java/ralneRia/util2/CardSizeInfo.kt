package ralneRia.util2

/** One size folder of a theme card: its cell width and height and its folder name. */
class CardSizeInfo(val width: Float, val height: Float, val path: String)
