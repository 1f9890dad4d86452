/*
 * Holds a camera's full id as a server id plus a camera number, and converts it to and from
 * "serverId:number" text. The one-argument factories and parse build a CameraId, while every
 * two-argument factory returns only the text, through key. serverId(), channel(), cameraIndex and
 * value all read the same two fields.
 */
package camera

/**
 * A cloud camera's full id: the server id and the camera's number on that server, written as
 * "serverId:cameraNumber" (the form deep links and layouts carry). Local cameras use server "#".
 * The two-argument factories return that string; parse and the one-argument factories read it back.
 */
data class CameraId(val serverId: String, val cameraId: Int) {

    fun serverId(): String = serverId

    fun channel(): Int = cameraId

    val cameraIndex: Int get() = cameraId

    val value: Int get() = cameraId

    override fun toString(): String = key(serverId, cameraId)

    companion object {
        private const val SEPARATOR = ':'

        /** Throws IllegalArgumentException unless id is "serverId:number". */
        @JvmStatic
        fun parse(id: String): CameraId {
            // Splitting at the last colon keeps colons inside the server id: "a:b:7" gives server
            // "a:b" and number 7.
            val at = id.lastIndexOf(SEPARATOR)
            // at > 0 rejects text with no colon (-1) and an empty server id (":7"). A non-numeric
            // or empty tail gives null, which the next line turns into IllegalArgumentException.
            val number = if (at > 0) id.substring(at + 1).toIntOrNull() else null
            requireNotNull(number) { "not a camera id: $id" }
            return CameraId(id.substring(0, at), number)
        }

        @JvmStatic
        fun of(id: String): CameraId = parse(id)

        @JvmStatic
        fun fromString(id: String): CameraId = parse(id)

        @JvmStatic
        fun fromId(id: String): CameraId = parse(id)

        @JvmStatic
        fun key(serverId: String?, cameraId: Int): String = "$serverId$SEPARATOR$cameraId"

        @JvmStatic
        fun of(serverId: String?, cameraId: Int): String = key(serverId, cameraId)

        @JvmStatic
        fun create(server: String?, camera: Int): String = key(server, camera)

        @JvmStatic
        fun build(serverId: String?, cameraId: Int): String = key(serverId, cameraId)

        @JvmStatic
        fun from(serverId: String?, cameraId: Int): String = key(serverId, cameraId)

        @JvmStatic
        fun fullId(serverId: String?, cameraId: Int): String = key(serverId, cameraId)

        @JvmStatic
        fun keyOf(serverId: String?, cameraId: Int): String = key(serverId, cameraId)
    }
}
