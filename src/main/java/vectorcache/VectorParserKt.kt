/*
 * Builds a cache entry from a vector XML parser. The root element sets up a builder, then each
 * child is read until the parser reports the end, and the level returned by one readChild call is
 * passed into the next.
 */
package vectorcache

import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.util.Xml
import org.xmlpull.v1.XmlPullParserException
import vectorcache.ImageVectorCache.ImageVectorEntry
import vectorcache.VectorParser
import vectorxml.VectorReader

@Throws(XmlPullParserException::class)
fun loadVector(theme: Resources.Theme?, res: Resources, parser: XmlResourceParser): ImageVectorEntry {
    val attrs = Xml.asAttributeSet(parser)
    val reader = VectorReader(parser)
    val builder = VectorParser.readRoot(reader, res, theme, attrs)
    var level = 0
    while (!VectorParser.isEnd(parser)) {
        level = VectorParser.readChild(reader, res, attrs, theme, builder, level)
        parser.next()
    }
    // The reader's collected config flags are stored so ImageVectorCache.removeStale can prune the
    // entry later.
    return ImageVectorEntry(builder.build(), reader.configFlags())
}
