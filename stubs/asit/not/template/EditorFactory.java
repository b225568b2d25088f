/* Stand-in for A-SIT's asit.not.template.EditorFactory: hands out template editors by name ("wysiwyg"). */
package asit.not.template;

import asit.not.template.wysiwyg.WYSIWYGEditor;

public class EditorFactory {

    private static final EditorFactory INSTANCE = new EditorFactory();

    public static EditorFactory getInstance() {
        return INSTANCE;
    }

    public Object getEditor(String name) {
        if ("wysiwyg".equals(name)) {
            return new WYSIWYGEditor();
        }
        throw new IllegalArgumentException("Unknown editor: " + name);
    }
}
