package android.support.v7.appcompat;

/**
 * Layout resource IDs. Each value must be unique, or two names would load the same layout.
 */
public final class R$layout
{
	/**
	 * These initialisers are compile-time constants, so javac copies the numbers into every class
	 * that reads them. A changed value here only reaches callers once they are recompiled.
	 */
	public final static int abc_action_bar_up_container = 2130903041;
	public final static int abc_action_bar_view_list_nav_layout = 2130903042;
	public final static int abc_action_mode_bar = 2130903045;
	public final static int abc_alert_dialog_material = 2130903049;
	public final static int abc_screen_content_include = 2130903057;
	public final static int select_dialog_multichoice_material = 2130903075;
	public final static int support_simple_spinner_dropdown_item = 2130903077;
	public final static int select_dialog_singlechoice_material = 2130903076;
	public final static int abc_simple_dropdown_hint = 2130903064;
	public final static int select_dialog_item_material = 2130903074;
	public final static int abc_select_dialog_material = 2130903063;

	// assigned in the static section below
	public final static int abc_action_bar_title_item;
	public final static int abc_action_menu_item_layout;
	public final static int abc_action_menu_layout;
	public final static int abc_action_mode_close_item_material;
	public final static int abc_activity_chooser_view;
	public final static int abc_activity_chooser_view_list_item;
	public final static int abc_dialog_title_material;
	public final static int abc_expanded_menu_layout;
	public final static int abc_list_menu_item_checkbox;
	public final static int abc_list_menu_item_icon;
	public final static int abc_list_menu_item_layout;
	public final static int abc_list_menu_item_radio;
	public final static int abc_popup_menu_item_layout;
	public final static int abc_screen_simple;
	public final static int abc_screen_simple_overlay_action_mode;
	public final static int abc_screen_toolbar;
	public final static int abc_search_dropdown_item_icons_2line;
	public final static int abc_search_view;

	/**
	 * Fields set here are not constant expressions, so callers read them at run time and see a new
	 * value without recompiling. Each blank final must be assigned exactly once here, or
	 * compilation fails.
	 */
	static
	{
		abc_action_bar_title_item = 2130903040;
		abc_action_menu_item_layout = 2130903043;
		abc_action_menu_layout = 2130903044;
		abc_action_mode_close_item_material = 2130903046;
		abc_activity_chooser_view = 2130903047;
		abc_activity_chooser_view_list_item = 2130903048;
		abc_dialog_title_material = 2130903050;
		abc_expanded_menu_layout = 2130903051;
		abc_list_menu_item_checkbox = 2130903052;
		abc_list_menu_item_icon = 2130903053;
		abc_list_menu_item_layout = 2130903054;
		abc_list_menu_item_radio = 2130903055;
		abc_popup_menu_item_layout = 2130903056;
		abc_screen_simple = 2130903058;
		abc_screen_simple_overlay_action_mode = 2130903059;
		abc_screen_toolbar = 2130903060;
		abc_search_dropdown_item_icons_2line = 2130903061;
		abc_search_view = 2130903062;
	}
}
