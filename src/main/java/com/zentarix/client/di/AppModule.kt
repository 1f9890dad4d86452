package com.zentarix.client.di

import analytics.CriticalEventLogger
import android.app.DownloadManager
import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.zentarix.client.utility.kt.CameraPreviewLiveData
import viewmodel.MotionDetectorViewModelFactory
import com.zentarix.client.ui.cameras.CameraStickerScannerBinding
import app.approval.BiometricApprover
import app.approval.DefaultApprover
import app.approval.PinBiometricApprover
import app.device.AppFolderName
import app.device.AppStateHolder
import app.device.DeviceName
import app.device.DeviceUid
import app.fcm.FcmEventsTracker
import approval.ApprovalChecker
import biometric.BiometricKey
import camera.wizard.CameraChooseView
import com.zentarix.client.common.CredentialsEditor
import com.zentarix.client.common.CredentialsHolder
import com.zentarix.client.common.SecureTagged
import com.zentarix.client.common.Tagged
import com.zentarix.client.common.Toggleable
import com.zentarix.client.common.UsageTimeTracker
import com.zentarix.client.model.data.MutableAppLifeCycleRepository
import com.zentarix.client.model.usecases.ArchiveExportUseCase
import com.zentarix.sdk.network.service.ClientInfo
import analytics.FirebaseAnalyticsTracker
import analytics.PlayerOpenTimer
import com.google.firebase.analytics.FirebaseAnalytics
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.binds
import org.koin.dsl.module
import app.analytics.AnalyticsTracker

private val analyticsModule = module {
    // androidContext() throws unless Koin was started with an Android context.
    single { FirebaseAnalytics.getInstance(androidContext()) }
    single { AnalyticsTracker() }
    // Both arguments are resolved by type from the singles in this module.
    single { PlayerOpenTimer(get(), get()) }
    single { FirebaseAnalyticsTracker(get(), get()) }
    single { CriticalEventLogger(androidApplication()) }
}

fun getAppModule() = analyticsModule

/**
 * The app's definitions: the di objects, each under the qualifier its callers use, and the few
 * entries no object provides. Definitions are resolved lazily. A single is built on its first get
 * and shared from then on, and a factory builds a new instance on every get. Every androidContext()
 * call needs the context passed to startKoin, or resolution throws.
 */
object AppModule {
    fun declareModule(module: Module) { module.apply {
        // The approvers. "DebugApprover" reads FLAG_DEBUGGABLE; Stetho follows it and
        // Crashlytics its inverse. The qualifier is matched by string when the app runs, so a typo
        // here or at its use fails only when the approver is first resolved.
        single(named("DebugApprover"), definition = ApproverFactory)
        single(named("StethoUseApprover"), definition = DebugApproverProvider)
        single<Toggleable>(named("CrashlyticsApprover")) { DebugApproverDefinition(this, it) }
        single(named("NeedToRunTutorialApprover"), definition = UserApproverProvider)
        single(named("RegistrationFeatureApprover"), definition = DefaultApproverProvider)
        // As factories, a new approver is built on each resolution from the caller's parameter.
        factory(named("StartScreenNeedsToCloseApprover"), definition = IntentHandlerFactory)
        factory(named("ShowFeatureApprover"), definition = FeatureCommonDefinition)
        single<Toggleable>(named("BiometricApprover")) { BiometricApprover(androidContext()) }
        single<Toggleable>(named("BiometricLockEnabledApprover")) {
            PinBiometricApprover(get(named("BiometricApprover")), get())
        }
        single { BiometricKey() }
        single(definition = ConfigFactory)
        single { ApprovalChecker(get<DefaultApprover>()) }
        single(definition = ApproverAdapterProvider)

        // Several holders of one class coexist and are told apart only by qualifier; each
        // qualifier gets its own instance.
        single(named("AppState"), definition = AppStateDefinition)
        single(named("ServerListSizeType")) { ZeroIntStateDefinition(this, it) }
        single(named("isAdditionalPermissionsRequested")) { AppStateHolder(false) }
        single(definition = EmptyStateFactory)
        single(named("CloudInfo"), definition = CloudInfoHolderProvider)
        single(named("CameraContext"), definition = CameraContextHolderProvider)
        single(named("RingtonesProvider"), definition = EmptyHolderProvider)
        single(named("LogPathProvider")) { CacheDirDefinition(this, it) }
        single(named("AppVersionHolder"), definition = StringStateFactory)
        single { PlainStateDefinition(this, it) }
        single(definition = ContentResolverDefinition)
        single { ClientInfo(get<DeviceUid>().initialValue, get<DeviceName>().initialValue, "android") }
        single { AppFolderName() }

        single(definition = LoggerFactory)
        single(definition = LocalStorageProvider)
        single(definition = SingleThreadExecutorFactory)
        single(definition = WorkManagerFactory)
        // getSystemService returns an untyped object, hence the cast.
        single { androidContext().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager }
        // A factory, so each injection reads the locale as it stands at that moment.
        factory(definition = LocaleFactory)
        single(definition = SessionFactory)
        single(definition = ContextResourceProvider)
        single(definition = ConstantDefinitionFactory)
        factory(definition = FinishCallbackFactory)
        factory(definition = FeatureDefinition)
        single(definition = ZoneServiceDefinition)
        single(definition = TemperatureScaleProvider)
        single(definition = BackgroundServiceDefinition)
        single(definition = ContextUtilityProvider)
        single(definition = ContextWrapperProvider)
        single(definition = ContextAndHolderProvider)
        single(definition = ContextHolderAccessProvider)
        single(definition = AndroidContextServiceDefinition)
        single(definition = ApplicationContextProvider)

        // The cache also serves the credential and usage interfaces it implements.
        single(definition = UserDataCacheProvider) binds arrayOf(
            CredentialsHolder::class,
            CredentialsEditor::class,
            UsageTimeTracker::class,
            Tagged::class,
            SecureTagged::class,
        )
        // Both types resolve to the same instance, so code holding the mutable type writes the
        // state that readers of AppStateProvider observe.
        single(definition = AppLifeCycleRepositoryDefinition) binds arrayOf(MutableAppLifeCycleRepository::class)
        single(definition = UserDataContextProvider)
        single { FcmEventsTracker() }
        single(definition = FcmServiceDefinition)
        single(definition = CallStatusListenerDefinition)
        single(definition = LogoutObserverDefinition)
        single { CloudInfoDefinition(this, it) }
        single(definition = CloudInfoRepositoryProvider)
        // A factory, so each get reads the holder's current sdk.
        factory(definition = NetworkSdkDefinition)
        factory(definition = Api5ServiceFactory)
        single(definition = NetworkRepositoryFactory)
        single(definition = WebRtcFactory)
        single { FaceNotificationDatabaseDefinition(this, it) }
        single(definition = ApiClientFactory)
        single(definition = EmptyStateProvider)

        single(definition = AuthRepositoryDefinition)
        single<settings.AuthRepository> { AuthInteractorDefinition(this, it) }
        single { androidx.room.Room.databaseBuilder(androidContext(), com.zentarix.client.data.events.EventsDatabase::class.java, "events.db").build() }
        single { get<com.zentarix.client.data.events.EventsDatabase>().getEventTypesDao() }
        single { com.zentarix.client.data.events.EventsRepository(get()) }
        single { com.zentarix.client.utility.EventTextFormatter() }
        single<settings.CameraEventsRepository> { com.zentarix.client.model.usecases.EventsInteractorImpl(get(), get(), get(), get()) }
        single { AppUserRepositoryDefinition(this, it) }
        single(definition = AfterLoginDataRepositoryDefinition)
        single(definition = UserDataSourceProvider)
        single { AppStartInteractorDefinition(this, it) }
        single(definition = PartnerInfoRepositoryDefinition)
        single(definition = LoginScenarioHandlerFactory)
        single(definition = SignUpFormDataRepositoryProvider)
        single(definition = VerifyInteractorDefinition)
        single(definition = EmailConfirmationBannerDefinition)
        single(definition = NotificationSettingsRepositoryProvider)
        single(definition = NotificationSettingsInteractorProvider)
        single(definition = NotificationStateRepositoryFactory)
        single(definition = AuthSessionWrapperDefinition) binds arrayOf(CameraChooseView::class)

        single(definition = CamerasRosterDefinition)
        // A factory, so each consumer gets the provider's current CameraMap.
        factory(definition = CameraMapDefinition)
        single(definition = CameraListProvider)
        single(definition = CameraContextUtilityProvider)
        single(definition = CameraSelectionProvider)
        single(definition = CameraAutoUpdateInteractorFactory)
        single { ServerListProviderDefinition(this, it) }
        single { ServerListAliasDefinition(this, it) }
        single { ServerListSizeDefinition(this, it) }
        // Scoped values live as long as the scope instance that created them.
        scope(named("PreviewLiveData")) {
            scoped { MutableLiveData<Boolean>() }
            CameraScopeModule.define(this)
        }

        single { app.folders.FolderListProvider() }
        single { ArchiveCalendarRepositoryDefinition(this, it) }
        single { ArchiveRecordsRepositoryDefinition(this, it) }
        single { ExportedArchiveRepositoryDefinition(this, it) }
        single<com.zentarix.client.model.data.AccountRepository> { com.zentarix.client.model.data.AccountRepositoryImpl() }
        single { ExportedArchiveInteractorDefinition(this, it) }
        single(definition = ExportDatesAvailabilityDefinition)
        single { ArchiveExportUseCase() }
        // The timeline's records source; a factory, so each player reads the holder's current sdk.
        factory(definition = NetworkDataSourceProvider)
        single(definition = UserDataRepositoryFactory)
        single { camerasdk.CameraSdk() }
        single { BarcodeScannerDefinition(this, it) }
        single(definition = ScanBarcodeFirstDefinition)
        single(definition = SingleItemListDefinition)
        single { CameraStickerScannerBinding(get()) }
        factory { (cameraId: String, preview: CameraPreviewLiveData) -> MotionDetectorViewModelFactory(cameraId, preview, get()) }
        factory { (cameraId: String, preview: CameraPreviewLiveData) -> CameraOsdViewModelFactory(cameraId, get(), preview, get(), get()) }
        factory { (cameraId: String, preview: CameraPreviewLiveData) -> CameraPreviewViewModelFactory(cameraId, get(), preview) }
        single(definition = VideoCameraSettingsFactory)
        single(named("QrCodeFormatDisplaying"), definition = ScanBarcodeSecondDefinition)
        single { com.zentarix.client.model.usecases.PilotBannerUseCase(get()) }
        single { services.ConnectionService(get()) }
    } }
}
