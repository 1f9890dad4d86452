package com.zentarix.client.di

import android.app.DownloadManager
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.work.WorkManager
import app.approval.AfterLoginApprover
import approval.ApprovalConfig
import approval.ApprovalSettings
import app.cache.ActiveBitmapStatistic
import app.cache.BitmapCache
import camera.CameraSelection
import com.zentarix.client.common.AppLifeCycleRepository
import com.zentarix.client.common.AppStateProvider
import com.zentarix.client.common.CredentialsEditor
import com.zentarix.client.common.CredentialsHolder
import com.zentarix.client.common.DispatcherProvider
import com.zentarix.client.common.IntentFactory
import com.zentarix.client.common.SecureTagged
import com.zentarix.client.common.SessionLoader
import com.zentarix.client.common.Tagged
import com.zentarix.client.common.Toggleable
import com.zentarix.client.common.UsageTimeTracker
import com.zentarix.client.data.camerasettings.video.VideoConfigurationRepository
import com.zentarix.client.model.CameraMap
import com.zentarix.client.model.LogoutObserver
import com.zentarix.client.model.TemperatureScale
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.model.data.MutableAppLifeCycleRepository
import com.zentarix.client.model.data.SignUpFormDataRepository
import com.zentarix.client.model.usecases.AppStartInteractor
import com.zentarix.client.model.usecases.ArchiveExportUseCase
import com.zentarix.client.services.firebase.fcm.CloudMessagingHandler
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.ui.facerecognition.repository.local.FaceNotificationDatabase
import com.zentarix.client.ui.wizard.barcode.BarcodeFormatLists
import com.zentarix.client.ui.wizard.barcode.scanbarcode.BarcodeFormatItem
import com.zentarix.client.utility.CameraContextProvider
import com.zentarix.client.utility.ListSorter
import com.zentarix.client.utility.NetworkErrorTextResolver
import com.zentarix.client.utility.RefreshIntervalProvider
import com.zentarix.client.utility.ServerListCacheUpdater
import com.zentarix.feature.abstraction.LoginScenarioHandler
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.service.ClientInfo
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import com.zentarix.sdk.network.service.v5.Api5Service
import com.zentarix.sdk.player.webrtc.WebrtcVideoPlayerFactory
import compat.ApiLevelGate
import app.device.AppFolderName
import device.DeviceInfo
import app.device.DeviceName
import app.device.DeviceUid
import device.PathProvider
import app.device.PropertyHolder
import app.device.PropertyHolder
import device.ValueHolder
import app.fcm.FcmEventsTracker
import app.folders.FolderListProvider
import gateway.Gateway
import app.core.CameraLayoutRepository
import app.core.LayoutSettings
import live.preview.LivePreviewManager
import logging.Logger
import network2.NetworkStateMonitor
import app.notification.NotificationCounter
import app.notifications.CameraNotifier
import app.notifications.CloudNotifier
import app.notifications.NotificationChannelManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.binds
import org.koin.dsl.module
import osd.OsdState
import player.PlayerSettings
import app.preview.PreviewManager
import com.zentarix.client.model.data.AfterLoginDataRepository
import com.zentarix.client.model.data.AppUserRepository
import settings.ArchiveCalendarRepository
import com.zentarix.client.model.data.ArchiveRecordsRepository
import com.zentarix.client.model.data.AuthRepository
import com.zentarix.client.model.data.CloudInfoRepository
import app.devices.DeviceRepository
import com.zentarix.client.model.data.NotificationSettingsRepository
import com.zentarix.client.model.data.NotificationStateSource
import com.zentarix.client.model.data.PartnerInfoRepository
import app.livedata.FinishReceiver
import app.livedata.LiveDataProvider
import app.livedata.ResourceDimens
import app.livedata.StringResources
import serial.SerialNumberDecoder
import tutorial.TutorialModel
import usecase.ArchiveExportInteractor
import settings.AutoUpdateController
import settings.EmailConfirmationBannerUseCase
import settings.ExportedRecordsRepository
import settings.NotificationSettingsInteractor
import settings.PasswordVerifier
import usecase.StartupUseCase
import viewer.ViewerSettingsProvider
import app.wizard.flow.WizardContext
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Definitions are resolved lazily. A single is built on its first get and shared from then on, and
 * a factory builds a new instance on every get. Every androidContext() call needs the context
 * passed to startKoin, or resolution throws.
 */
val AppModule = module {
    single<DeviceUid> { DeviceUid(androidContext()) }
    single<DeviceName> { DeviceName(androidContext().contentResolver) }
    single<DeviceInfo> { DeviceInfo(get(), get()) }
    single<ClientInfo> { ClientInfo(get(), get()) }
    // The approvers read the PropertyHolder registered under "AppState". The qualifier is matched
    // by string when the app runs, so a typo here or at its definition fails only when the
    // approver is first resolved, not at compile time.
    single<Toggleable>(named("StethoUseApprover")) { StethoUseApprover(get(named("AppState"))) }
    single<Toggleable>(named("CrashlyticsApprover")) { CrashlyticsApprover(get(named("AppState"))) }
    single<TemperatureScale> { TemperatureScale(get()) }
    single<AutoUpdateController> { AutoUpdateController(get()) }
    single<StringResources> { StringResources(androidContext()) }
    single<ResourceDimens> { ResourceDimens(androidContext().resources) }
    // The cache also serves the credential and session interfaces it implements.
    single<UserDataCache> { UserDataCache(get()) } binds arrayOf(
        CredentialsHolder::class,
        UserDataCache::class,
        CredentialsEditor::class,
        SessionLoader::class,
        Tagged::class,
        SecureTagged::class,
    )
    single<NetworkErrorTextResolver> { NetworkErrorTextResolver(androidContext()) }
    single<CameraLayoutRepository> { CameraLayoutRepository(get(), get()) }
    single<FcmEventsTracker> { FcmEventsTracker(get()) }
    single<FolderListProvider> { FolderListProvider(get()) }
    single<FaceNotificationDatabase> { FaceNotificationDatabase.getInstance(androidContext()) }
    single<BitmapCache> { BitmapCache() }
    single<NotificationCounter> { NotificationCounter(get()) }
    // Several PropertyHolder definitions coexist and are told apart only by qualifier. Each
    // qualifier gets its own instance, so values stored under "AppState" are not seen through
    // "ServerListSizeType".
    single<PropertyHolder>(named("AppState")) { PropertyHolder(get()) }
    single<PropertyHolder>(named("ServerListSizeType")) { PropertyHolder(get()) }
    single<ListSorter> { ListSorter() }
    single<ServerListCacheUpdater> { ServerListCacheUpdater(get()) }
    single<RefreshIntervalProvider> { RefreshIntervalProvider(get()) }
    single<PropertyHolder>(named("isAdditionalPermissionsRequested")) { PropertyHolder(get()) }
    single<PreviewManager> { PreviewManager(get()) }
    single<WizardContext> { WizardContext() }
    single<PropertyHolder>(named("AppVersionHolder")) { PropertyHolder(androidContext()) }
    single<Toggleable>(named("DebugApprover")) { DebugApprover(get(named("AppState"))) }
    single<LayoutSettings> { LayoutSettings(get()) }
    single<NetworkStateMonitor> { NetworkStateMonitor(androidContext()) }
    single<LivePreviewManager> { LivePreviewManager() }
    single<CameraSelection> { CameraSelection(get()) }
    single<ValueHolder>(named("CloudInfo")) { ValueHolder(get()) }
    single<ValueHolder>(named("CameraContext")) { ValueHolder(get()) }
    single<ValueHolder>(named("RingtonesProvider")) { ValueHolder(get()) }
    single<CameraContextProvider> { CameraContextProvider(get()) }
    single<ActiveBitmapStatistic> { ActiveBitmapStatistic() }
    single<CamerasProvider> { CamerasProvider(get(), get()) }
    // A factory, so each consumer gets a fresh, unshared CameraMap.
    factory<CameraMap> { CameraMap() }
    single<CloudMessagingHandler> { CloudMessagingHandler(get()) }
    // As a factory, a new approver is built on each resolution and nothing is kept between
    // callers.
    factory<Toggleable>(named("ShowFeatureApprover")) { ShowFeatureApprover(get(named("AppState"))) }
    single<CallStatusListener> { AppCallStatusListener(get()) }
    single<PathProvider>(named("LogPathProvider")) { PathProvider(androidContext()) }
    factory<IntentFactory> { IntentFactory(androidContext()) }
    // Scoped values live as long as the scope instance that created them. Both this scope and
    // "OSD" provide MutableLiveData<Boolean>, but each holds its own object, so observers in one
    // scope never see writes made in the other.
    scope(named("PreviewLiveData")) {
        scoped { MutableLiveData<Boolean>() }
    }
    factory<OsdState> { OsdState(get()) }
    scope(named("OSD")) {
        scoped { MutableLiveData<Boolean>() }
    }
    factory<StreamType> { StreamType(get()) }
    factory<PlaybackSettings> { PlaybackSettings(get()) }
    // This unqualified definition is what a plain get<PropertyHolder>() returns. The qualified
    // ones above are reached only through named(...).
    single<PropertyHolder> { PropertyHolder(get()) }
    single<LoginScenarioHandler> { AppLoginScenarioHandler(get()) }
    factory<FinishReceiver> { FinishReceiver() }
    factory<Toggleable>(named("StartScreenNeedsToCloseApprover")) { StartScreenNeedsToCloseApprover(get(named("AppState"))) }
    single<NotificationChannelManager> { NotificationChannelManager(androidContext()) }
    single<DispatcherProvider> { DispatcherProvider() }
    single<UsageTimeTracker> { UsageTimeTracker(get()) }
    single<TutorialModel> { TutorialModel(get()) }
    single<Toggleable>(named("NeedToRunTutorialApprover")) { NeedToRunTutorialApprover(get()) }
    single<Toggleable>(named("RegistrationFeatureApprover")) { RegistrationFeatureApprover(get(named("AppState"))) }
    single<BarcodeFormatItem> { BarcodeFormatItem(get()) }
    // This is a second, independent BarcodeFormatItem. The unqualified get() above never returns
    // it.
    single<BarcodeFormatItem>(named("QrCodeFormatDisplaying")) { BarcodeFormatItem(get()) }
    single<SerialNumberDecoder> { SerialNumberDecoder() }
    // Both types resolve to the same instance, so code holding the mutable type writes the state
    // that readers of AppLifeCycleRepository observe.
    single<AppLifeCycleRepository> { AppLifeCycleRepository() } bind MutableAppLifeCycleRepository::class
    single<AuthRepository> { AuthRepository(get()) }
    single<AppUserRepository> { AppUserRepository(get()) }
    single<AfterLoginDataRepository> { AfterLoginDataRepository() }
    single<AppStartInteractor> { AppStartInteractor(get(), get()) }
    single<CloudInfoRepository> { CloudInfoRepository(get()) }
    single<EmailConfirmationBannerUseCase> { EmailConfirmationBannerUseCase(get()) }
    single<Toggleable>(named("BiometricApprover")) { BiometricApprover(androidContext()) }
    single<Toggleable>(named("BiometricLockEnabledApprover")) { BiometricLockEnabledApprover(get()) }
    single<ApiLevelGate> { ApiLevelGate() }
    single<ViewerSettingsProvider> { ViewerSettingsProvider(get()) }
    // One executor for the whole app, with a single thread. Submitted tasks run one at a time in
    // submission order, so a long task delays every later one.
    single<ExecutorService> { Executors.newSingleThreadExecutor() }
    // Uses the path provider registered under "LogPathProvider". Resolving the unqualified
    // PathProvider would find a different definition, if one exists.
    single<Logger> { Logger(get(named("LogPathProvider"))) }
    single<WebrtcVideoPlayerFactory> { WebrtcVideoPlayerFactory(androidContext()) }
    single<PlayerSettings> { PlayerSettings(get()) }
    single<NotificationSettingsRepository> { NotificationSettingsRepository(get()) }
    single<NotificationSettingsInteractor> { NotificationSettingsInteractor(get()) }
    single<DeviceRepository> { DeviceRepository(get()) }
    single<SignUpFormDataRepository> { SignUpFormDataRepository() }
    single<CloudNotifier> { CloudNotifier(androidContext()) }
    single<Gateway> { Gateway(get()) }
    single<LogoutObserver> { LogoutObserver(get()) }
    // A factory, so getInstance() is called on every injection rather than cached in the
    // container.
    factory<ZentarixNetworkSdk> { ZentarixNetworkSdk.getInstance() }
    single<PasswordVerifier> { PasswordVerifier(get()) }
    single<AppStateProvider> { AppStateProvider(get()) }
    single<PartnerInfoRepository> { PartnerInfoRepository(get()) }
    single<ExportedRecordsRepository> { ExportedRecordsRepository(get()) }
    single<ArchiveRecordsRepository> { ArchiveRecordsRepository(get()) }
    single<BarcodeFormatLists> { BarcodeFormatLists() }
    single<ArchiveCalendarRepository> { ArchiveCalendarRepository(get()) }
    single<ArchiveExportInteractor> { ArchiveExportInteractor(get()) }
    single<ArchiveExportUseCase> { ArchiveExportUseCase(get(), get()) }
    single<AppFolderName> { AppFolderName(androidContext()) }
    // getSystemService returns an untyped object, hence the cast. If it returns null, the cast
    // throws the first time DownloadManager is resolved.
    single<DownloadManager> { androidContext().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager }
    single<CameraNotifier> { CameraNotifier(androidContext()) }
    // A factory, so each injection reads the default locale as it stands at that moment. Objects
    // that already hold a Locale keep the old value.
    factory<Locale> { Locale.getDefault() }
    single<StartupUseCase> { StartupUseCase(get()) }
    single<LiveDataProvider> { LiveDataProvider() }
    // Read once, on first resolution, and then cached by the single. Later changes to the sdk's
    // api5Service are not reflected here.
    single<Api5Service> { get<ZentarixNetworkSdk>().api5Service }
    single<NotificationStateSource> { NotificationStateSource(get()) }
    single<WorkManager> { WorkManager.getInstance(androidContext()) }
    single<VideoConfigurationRepository> { VideoConfigurationRepository(get()) }
    single<ApprovalConfig> { ApprovalConfig(get()) }
    single<ApprovalSettings> { ApprovalSettings(get()) }
    single<AfterLoginApprover> { AfterLoginApprover(get()) }
}
