/*
 * Describes one camera event as a Parcelable value ordered newest first. Equality and hashing
 * cover every field. writeToParcel and CREATOR must keep the same field order to round-trip. forId
 * builds an entity that carries only an id, with defaults everywhere else.
 */
package com.zentarix.client.common.model

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

class CameraEventEntity(val id : String,
					val type : Int,
					val timestamp : Long,
					val description : CharSequence,
					val previewUrl : String?,
					val clipUrl : String?,
					val cameraId : String,
					val cameraName : String,
					val hasRemoteArchive : Boolean,
					val rotationAngle : Float,
					val folderPath: List<String>,
					val colorRgb : String?) : Parcelable, Comparable<CameraEventEntity> {

	companion object {

		/**
		 * Fills every field but the id with defaults (type -1, timestamp 0, empty strings and
		 * list, null URLs and color), so the result equals another entity only if all of those
		 * also match.
		 */
		@JvmStatic
		fun forId(withId: String): CameraEventEntity {
			val id = withId
			val type = -1
			val timestamp = 0L
			val description: CharSequence = ""
			val previewUrl: String? = null
			val clipUrl: String? = null
			val cameraId = ""
			val cameraName = ""
			val hasRemoteArchive = false
			val rotationAngle = 0.0f
			val folderPath = emptyList<String>()
			val colorRgb: String? = null
			return CameraEventEntity(
				id, type, timestamp, description, previewUrl, clipUrl, cameraId, cameraName,
				hasRemoteArchive, rotationAngle, folderPath, colorRgb
			)
		}
		
		/**
		 * Reads fields in exactly the order writeToParcel writes them; changing one side without
		 * the other misaligns every later field.
		 */
		@JvmField val CREATOR = object : Parcelable.Creator<CameraEventEntity> {
			override fun createFromParcel(parcel: Parcel): CameraEventEntity {
				return CameraEventEntity(
					parcel.readString(),
					parcel.readInt(),
					parcel.readLong(),
					TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel),
					parcel.readString(),
					parcel.readString(),
					parcel.readString(),
					parcel.readString(),
					parcel.readInt() != 0,
					parcel.readFloat(),
					parcel.createStringArrayList(),
					parcel.readString()
				)
			}

			override fun newArray(size: Int): Array<CameraEventEntity?> {
				return arrayOfNulls<CameraEventEntity>(size)
			}
		}
	}

	/**
	 * Reverses the natural order: for timestamps 100 and 200, the 200 event sorts first. Only
	 * timestamp is compared, so distinct events with equal timestamps compare as 0.
	 */
	override fun compareTo(other: CameraEventEntity) = other.timestamp.compareTo(timestamp)

	override fun describeContents(): Int = 0

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is CameraEventEntity) return false

		if (id != other.id) return false
		if (type != other.type) return false
		if (timestamp != other.timestamp) return false
		if (description != other.description) return false
		if (previewUrl != other.previewUrl) return false
		if (clipUrl != other.clipUrl) return false
		if (cameraId != other.cameraId) return false
		if (cameraName != other.cameraName) return false
		if (hasRemoteArchive != other.hasRemoteArchive) return false
		if (!rotationAngle.equals(other.rotationAngle)) return false
		if (folderPath != other.folderPath) return false
		if (colorRgb != other.colorRgb) return false

		return true
	}

	/**
	 * Mixes the same fields as equals with multiplier 31, with nulls counting as 0, so equal
	 * entities hash equally.
	 */
	override fun hashCode(): Int {
		var result = id.hashCode()
		result = 31 * result + type
		result = 31 * result + timestamp.hashCode()
		result = 31 * result + description.hashCode()
		result = 31 * result + (previewUrl?.hashCode() ?: 0)
		result = 31 * result + (clipUrl?.hashCode() ?: 0)
		result = 31 * result + cameraId.hashCode()
		result = 31 * result + cameraName.hashCode()
		result = 31 * result + (if (hasRemoteArchive) 1 else 0)
		result = 31 * result + rotationAngle.hashCode()
		result = 31 * result + folderPath.hashCode()
		result = 31 * result + (colorRgb?.hashCode() ?: 0)
		return result
	}

	override fun toString(): String {
		return "CameraEventEntity(id=$id, type=$type, timestamp=$timestamp, description=$description, previewUrl=$previewUrl, clipUrl=$clipUrl, cameraId=$cameraId, cameraName=$cameraName, hasRemoteArchive=$hasRemoteArchive, rotationAngle=$rotationAngle, folderPath=$folderPath, colorRgb=$colorRgb)"
	}

	override fun writeToParcel(out: Parcel, flags: Int) {
		out.writeString(id)
		out.writeInt(type)
		out.writeLong(timestamp)
		// TextUtils keeps any spans of a styled description, which CHAR_SEQUENCE_CREATOR restores
		// on read.
		TextUtils.writeToParcel(description, out, flags)
		out.writeString(previewUrl)
		out.writeString(clipUrl)
		out.writeString(cameraId)
		out.writeString(cameraName)
		// Booleans travel as 1 or 0, and the reader treats any non-zero value as true.
		out.writeInt(if (hasRemoteArchive) 1 else 0)
		out.writeFloat(rotationAngle)
		out.writeStringList(folderPath)
		out.writeString(colorRgb)
	}
}
