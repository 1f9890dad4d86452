/*
 * Stores incoming face notifications in a Room database that lives as one shared instance, built
 * on first request. The first getDatabase call builds it with its schema migrations, then runs
 * initDatabase on the instance's single-thread dispatcher. initDatabase subscribes to logout so
 * that logout wipes the data, and it prunes old rows. onNewFaceNotificationReceived also runs on
 * that dispatcher, so each notification's prune check, insert and handler update happen one at a
 * time. wipe cancels the latest receive job, deletes all rows and clears the handler's
 * notifications.
 */
package com.zentarix.client.ui.facerecognition.repository.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.zentarix.client.utility.kt.launchWithHandler
import face.notification.FaceNotificationHandler
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import settings.AuthRepository

@Database(
	entities = [
		FaceNotification::class
	],
	version = 3,
	exportSchema = false
)
abstract class FaceNotificationDatabase : RoomDatabase(), KoinComponent {

	abstract fun notificationDao(): FaceNotificationDao

	private var job: Job? = null

	companion object {

		private var database: FaceNotificationDatabase? = null

		fun getDatabase(applicationContext: Context): FaceNotificationDatabase {
			if (database == null) {
				synchronized(FaceNotificationDatabase::class) {
					// The second null check inside the lock stops two threads that both passed the
					// outer check from each building an instance.
					if (database == null) {
						database = Room
							.databaseBuilder(
								applicationContext.applicationContext,
								FaceNotificationDatabase::class.java,
								"FaceNotificationDB"
							)
							.addMigrations(
								Migration1To2(),
								Migration2To3()
							)
							.build()

						GlobalScope.launchWithHandler(database!!.dispatcher) {
							database!!.brief("FaceNotificationDB - on create")
							database!!.initDatabase()
						}
					}
				}
			}
			return database!!
		}

		/**
		 * Each migration adds one nullable text column, so existing rows survive the upgrade. The
		 * annotation's version 3 matches the last migration's end version.
		 */
		private class Migration1To2 : Migration(1, 2) {
			override fun migrate(database: SupportSQLiteDatabase) {
				database.execSQL("alter table face_notification add column person_description text")
			}
		}

		private class Migration2To3 : Migration(2, 3) {
			override fun migrate(database: SupportSQLiteDatabase) {
				database.execSQL("alter table face_notification add column person_url text")
			}
		}
	}

	private val logger: Logger by inject()

	/**
	 * One thread runs every receive job, so reads and writes of lastPrune from different
	 * notifications never overlap.
	 */
	val dispatcher: CoroutineDispatcher =
		Executors.newSingleThreadExecutor().asCoroutineDispatcher()

	private suspend fun brief(msg: String) {
		withContext(Dispatchers.IO) {
		}
	}

	/**
	 * Starting at 0 means the first notification always prunes, because the time now minus 0 is
	 * far more than an hour.
	 */
	private var lastPrune = 0L

	private val notificationHandler: FaceNotificationHandler by inject()

	private val authRepository: AuthRepository by inject()

	private fun initDatabase() {
		val dao = notificationDao()
		GlobalScope.launchWithHandler(Dispatchers.Main) {
			// The observer is registered on the main thread, as LiveData requires. It is never
			// removed.
			authRepository.logoutLiveData.value.observeForever { isLogoutCompleted ->
				if (isLogoutCompleted) {
					wipe()
				}
			}

			withContext(Dispatchers.IO) {
				val hasAny = dao.count() > 0

				logger.d("FP_HUNT inited, hasAny = $hasAny")
				dao.deleteOlderThan()
				brief("FaceNotificationDB - after prune, hasAnyRecord = $hasAny")
			}
		}

	}

	fun onNewFaceNotificationReceived(value: FaceNotification) {
		job = GlobalScope.launchWithHandler(dispatcher) {

			logger.d("PUSH_HUNT notification received: ${value.id}, with face: ${value.personName}")

			val dao = notificationDao()

			val now = System.currentTimeMillis()
			// prune old records at most once an hour
			if (now - lastPrune > 3600000L) {
				dao.deleteOlderThan()
				brief("FaceNotificationDB - prune on new message")
				lastPrune = now
			}

			dao.insert(value)
			notificationHandler.addNotification(value)

			brief("FaceNotificationDB - new received - ${value.id}-${value.personName}")
			logger.d("PUSH_HUNT notification handled: ${value.id}, with face: ${value.personName}")

		}
	}

	fun wipe() {
		logger.d("wiping database")
		GlobalScope.launchWithHandler(Dispatchers.Main) {
			job?.cancel()
			// The delete is launched on IO, and clearing the handler's notifications does not wait
			// for it to finish.
			GlobalScope.launchWithHandler(Dispatchers.IO) {
				notificationDao().deleteAll()
			}
			notificationHandler.clearNotifications()
		}
	}
}
