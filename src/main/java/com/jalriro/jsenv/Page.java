/*
 * Exposes a fixed set of native screen classes under short public static names, plus one Navigator
 * per instance, built from the activity passed to the constructor. The static Class<?> fields are
 * set once when the class is initialized, before and apart from any constructor call, so they can
 * be read with no Page instance; only navigator needs one. Most field names drop the Page suffix
 * of their class, but several differ more (SettingsAbout is AboutPage, ModalForm is FormModal,
 * Lockout is LockoutView), so a lookup must use the field name, not the class name.
 */
package com.jalriro.jsenv;

import com.jalriro.Jalriro;
import com.jalriro.modal.FormModal;
import com.jalriro.navigator.Navigator;
import com.jalriro.page.AboutPage;
import com.jalriro.page.AnnotatePage;
import com.jalriro.page.AssetHierarchyInterstitial;
import com.jalriro.page.AssetPage;
import com.jalriro.page.AssetPhotoModalInterstitial;
import com.jalriro.page.AssetTagModalInterstitial;
import com.jalriro.page.BoxAssignPage;
import com.jalriro.page.BoxListPage;
import com.jalriro.page.BoxNamePickerPage;
import com.jalriro.page.BrowserPage;
import com.jalriro.page.CameraPage;
import com.jalriro.page.CheckListPage;
import com.jalriro.page.CheckableStringListPage;
import com.jalriro.page.CheckingPage;
import com.jalriro.page.ClaimPage;
import com.jalriro.page.ClaimPictureNotePage;
import com.jalriro.page.ConfirmPage;
import com.jalriro.page.ContentPicker;
import com.jalriro.page.DiskUtilitySimpleTablePage;
import com.jalriro.page.DocumentListPage;
import com.jalriro.page.DrawerInterstitialPage;
import com.jalriro.page.DryingListPage;
import com.jalriro.page.EndOfLifePage;
import com.jalriro.page.EntitySearchPage;
import com.jalriro.page.FnolBootstrapPage;
import com.jalriro.page.FnolItemListPage;
import com.jalriro.page.FnolReviewPage;
import com.jalriro.page.FnolSubmitPage;
import com.jalriro.page.FormDocumentPreviewPage;
import com.jalriro.page.FormPage;
import com.jalriro.page.GalleryOverviewPage;
import com.jalriro.page.GalleryPage;
import com.jalriro.page.GetStartedModalInterstitial;
import com.jalriro.page.GreatHallPage;
import com.jalriro.page.HermesPreview;
import com.jalriro.page.HomeHierarchyInterstitial;
import com.jalriro.page.HomePhotoModalInterstitial;
import com.jalriro.page.InboxPage;
import com.jalriro.page.LicensesPage;
import com.jalriro.page.LockoutView;
import com.jalriro.page.LoginPage;
import com.jalriro.page.MainPage;
import com.jalriro.page.NetworkDiagnosticsPage;
import com.jalriro.page.PictureCropPage;
import com.jalriro.page.PictureDocumentPage;
import com.jalriro.page.PreviewExportPage;
import com.jalriro.page.ReorderPage;
import com.jalriro.page.RolePickerPage;
import com.jalriro.page.RoomHierarchyInterstitial;
import com.jalriro.page.RoomPage;
import com.jalriro.page.RoomPhotoModalInterstitial;
import com.jalriro.page.SearchPage;
import com.jalriro.page.SettingsSimpleTablePage;
import com.jalriro.page.SharingPage;
import com.jalriro.page.SignatureCapturePage;
import com.jalriro.page.SignupPage;
import com.jalriro.page.SimpleListPage;
import com.jalriro.page.SingleInputPage;
import com.jalriro.page.SketchEditorPage;
import com.jalriro.page.StructuresPage;
import com.jalriro.page.TapsModalInterstitial;
import com.jalriro.page.TapsPage;
import com.jalriro.page.TileListPage;
import com.jalriro.page.TypeaheadPage;
import com.jalriro.page.VaultListPage;
import com.jalriro.page.VideoCapturePage;
import com.jalriro.page.VideoPlayerPage;

/**
 * this class just contains a bunch of definitions the JS code will use to talk
 * to the native code.  these are basically static names for classes that the
 * javascript code is allowed to reference.
 */
public class Page
{
    /**
     * Created once per Page from the activity; it is the only instance state, since every other
     * member here is static.
     */
    public Navigator navigator;
    
    /**
     * The activity is handed straight to Navigator and is not kept in Page itself.
     */
    public Page(Jalriro activity)
    {
        this.navigator = new Navigator(activity);
    }
    
    /**
     * Each field below maps one name to a class object, not an instance, so nothing is constructed
     * here; reading a field only yields the class.
     */
    public static Class<?> Annotate = AnnotatePage.class;
    public static Class<?> BoxAssign = BoxAssignPage.class;
    public static Class<?> BoxList = BoxListPage.class;
    public static Class<?> BoxNamePicker = BoxNamePickerPage.class;
    public static Class<?> Browser = BrowserPage.class;
    public static Class<?> Camera = CameraPage.class;
    public static Class<?> CheckableStringList = CheckableStringListPage.class;
    public static Class<?> CheckList = CheckListPage.class;
    public static Class<?> Checking = CheckingPage.class;
    public static Class<?> ClaimPictureNote = ClaimPictureNotePage.class;
    public static Class<?> Confirm = ConfirmPage.class;
    public static Class<?> DocumentList = DocumentListPage.class;
    /**
     * Field and class share the simple name ContentPicker; a class literal can only name a type,
     * so ContentPicker.class resolves to the imported class and not to this field.
     */
    public static Class<?> ContentPicker = ContentPicker.class;
    public static Class<?> EntitySearch = EntitySearchPage.class;
    public static Class<?> Form = FormPage.class;
    public static Class<?> FormDocumentPreview = FormDocumentPreviewPage.class;
    /**
     * The name order is swapped here (ModalForm for FormModal), and this is the only class taken
     * from the modal package rather than com.jalriro.page.
     */
    public static Class<?> ModalForm = FormModal.class;
    public static Class<?> Gallery = GalleryPage.class;
    public static Class<?> GalleryOverview = GalleryOverviewPage.class;
    public static Class<?> GreatHall = GreatHallPage.class;
    public static Class<?> Licenses = LicensesPage.class;
    public static Class<?> Login = LoginPage.class;
    public static Class<?> NetworkDiagnostics = NetworkDiagnosticsPage.class;
    public static Class<?> PictureCrop = PictureCropPage.class;
    public static Class<?> PictureDocument = PictureDocumentPage.class;
    public static Class<?> SketchEditor = SketchEditorPage.class;
    public static Class<?> PreviewExport = PreviewExportPage.class;
    public static Class<?> Search = SearchPage.class;
    /**
     * The name SettingsAbout does not follow the class name AboutPage, so it cannot be derived by
     * stripping a suffix.
     */
    public static Class<?> SettingsAbout = AboutPage.class;
    public static Class<?> Sharing = SharingPage.class;
    public static Class<?> SignatureCapture = SignatureCapturePage.class;
    public static Class<?> Signup = SignupPage.class;
    public static Class<?> SingleInput = SingleInputPage.class;
    public static Class<?> Structures = StructuresPage.class;
    public static Class<?> Taps = TapsPage.class;
    public static Class<?> Typeahead = TypeaheadPage.class;
    public static Class<?> VaultList = VaultListPage.class;
    public static Class<?> VideoCapture = VideoCapturePage.class;
    public static Class<?> VideoPlayer = VideoPlayerPage.class;
    public static Class<?> Reorder = ReorderPage.class;
    public static Class<?> RolePicker = RolePickerPage.class;
    public static Class<?> Main = MainPage.class;
	public static Class<?> Inbox = InboxPage.class;
	public static Class<?> Claim = ClaimPage.class;
	public static Class<?> Room = RoomPage.class;
	public static Class<?> Asset = AssetPage.class;
    /**
     * Spelled FNOLBootstrap in capitals, unlike FnolItemList, FnolReview and FnolSubmit below;
     * Java field names are case-sensitive, so a lookup must match this exact casing.
     */
    public static Class<?> FNOLBootstrap = FnolBootstrapPage.class;
    public static Class<?> FnolItemList = FnolItemListPage.class;
    public static Class<?> FnolReview = FnolReviewPage.class;
    public static Class<?> FnolSubmit = FnolSubmitPage.class;
    /**
     * From here through TapsModalInterstitial each field repeats its class's own simple name with
     * no suffix dropped, resolved the same way as ContentPicker.
     */
    public static Class<?> HomeHierarchyInterstitial = HomeHierarchyInterstitial.class;
    public static Class<?> RoomHierarchyInterstitial = RoomHierarchyInterstitial.class;
    public static Class<?> AssetHierarchyInterstitial = AssetHierarchyInterstitial.class;
    public static Class<?> AssetPhotoModalInterstitial = AssetPhotoModalInterstitial.class;
    public static Class<?> AssetTagModalInterstitial = AssetTagModalInterstitial.class;
	public static Class<?> GetStartedModalInterstitial = GetStartedModalInterstitial.class;
    public static Class<?> HomePhotoModalInterstitial = HomePhotoModalInterstitial.class;
    public static Class<?> RoomPhotoModalInterstitial = RoomPhotoModalInterstitial.class;
    public static Class<?> TapsModalInterstitial = TapsModalInterstitial.class;
	/**
	 * The suffix is dropped again here, so DrawerInterstitial names DrawerInterstitialPage.
	 */
	public static Class<?> DrawerInterstitial = DrawerInterstitialPage.class;
	public static Class<?> DryingList = DryingListPage.class;
	public static Class<?> SimpleList = SimpleListPage.class;
	public static Class<?> TileList = TileListPage.class;
	/**
	 * Lockout points at a class ending in View, not Page.
	 */
	public static Class<?> Lockout = LockoutView.class;
    public static Class<?> EndOfLife = EndOfLifePage.class;
    public static Class<?> SettingsSimpleTable = SettingsSimpleTablePage.class;
    public static Class<?> DiskUtilitySimpleTable = DiskUtilitySimpleTablePage.class;
	/**
	 * HermesPreview again shares its name with its class, and the class literal resolves to the
	 * type as with ContentPicker.
	 */
	public static Class<?> HermesPreview = HermesPreview.class;
}
