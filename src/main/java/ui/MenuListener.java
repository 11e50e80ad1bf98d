package ui;

/**
 * 菜单的回调接口
 */
public interface MenuListener {
	/**
	 * @param commandId 选中的菜单项序号, -1 表示菜单已关闭
	 * @param label 选中菜单项的文字(即保存的同一对象), 关闭时为 null
	 */
	void onMenuAction(int commandId, String label);
}
