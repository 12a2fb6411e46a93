/*
 * Describes one table column read from a JDOM element: its name, the input specification it is
 * saved under, the cell editor type, combo box choices, default value, tooltip, flags and an
 * optional number format. The constructor calls parse, which reads the cell_editor child first and
 * then the other tags; each tag that is absent keeps the field's current value. Combo box choices
 * come either from a comma-separated list or, with FROM_CLASS, from a ComboBoxChoices instance
 * built by reflection in loadFrom. In the second case, getChoices asks that instance again on
 * every call.
 */
package ciss.phase_viewer.inputinterface.inputinterfacetable;

import java.lang.reflect.Constructor;
import java.text.DecimalFormat;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class InputInterfaceTableColumns {
  private Logger logger = Logger.getLogger(InputInterfaceTableColumns.class.getName());

  /**
   * Editor types are matched ignoring case; anything else becomes TEXT_FIELD.
   */
  public static String TEXT_FIELD = "textfield";
  public static String COMBO_BOX = "combobox";
  public static String CHECK_BOX = "checkbox";

  private String name;

  private boolean first_letter_is_capital = false;
  private String input_specification;
  private boolean ignore_on_save = false;
  private String cell_editor;
  /**
   * Stays a single empty string when no choices are given or class loading fails.
   */
  private String[] choices = { "" };
  private String defaultValue;
  private String toolTipText;

  private boolean hideable = false;

  private boolean has_apply_to_all = false;

  private boolean is_editable = true;

  /**
   * Owning table spec; loadFrom uses its manager for INPUT_INTERFACE arguments, and
   * InputInterfaceTable.undoEachColumns reads it.
   */
  private InputInterfaceTableSpec parent;

  private ComboBoxChoices choi;

  private boolean format = false;
  private String formatter = "0.000000";
  private DecimalFormat decimalFormat;

  private String defaultEditor;

  /**
   * The name is read trimmed and becomes the default input specification, which parse may then
   * override.
   */
  protected InputInterfaceTableColumns(Element element, InputInterfaceTableSpec parent) {
    name = element.getChildTextTrim("name");
    input_specification = name;
    this.parent = parent;
    parse(element);
  }

  public InputInterfaceTableSpec getTableSpec() {
    return parent;
  }

  public String getName() {
    return name;
  }

  public String getInputSpecifications() {
    return input_specification;
  }

  public String getCellEditor() {
    return cell_editor;
  }

  public String getDefaultValue() {
    if (defaultValue == null) {
      return "";
    }
    return defaultValue;
  }

  /**
   * With a loaded class, the choices are fetched again and cached on each call; the cast needs the
   * instance to return an actual String[], otherwise a ClassCastException is thrown.
   */
  public String[] getChoices() {
    if (choi != null) {
      choices = (String[]) choi.getChoices();

      for (int i = 0; i < choices.length; i++) {
        logger.debug(i + " th choice: " + choices[i]);
      }
    }
    return choices;
  }

  public String getToolTipAssociatedWithChoice(int index) {
    if (choi == null) {
      return "";
    }
    return choi.getToolTipTexts(index);
  }

  public String getToolTip() {
    return toolTipText;
  }

  public boolean isFirstLetterCaps() {
    return first_letter_is_capital;
  }

  public boolean isHideable() {
    return hideable;
  }

  public boolean hasApplytoAll() {
    return has_apply_to_all;
  }

  public boolean isEditable() {
    return is_editable;
  }

  public boolean ignoreOnSave() {
    return ignore_on_save;
  }

  public boolean format() {
    return format;
  }

  public void setCellEditor(String cellEditor) {
    this.cell_editor = cellEditor;
  }

  public DecimalFormat getFormatter() {
    return decimalFormat;
  }

  private void parse(Element element) {
    // parse the >cell_editor< first
    Element tmp = element.getChild("cell_editor");
    parseCellEditor(tmp);

    input_specification = parseString("input_specification", element, input_specification);
    toolTipText = parseString("tooltiptext", element, toolTipText);

    first_letter_is_capital = parseBool("first_letter_is_capital", element, first_letter_is_capital);

    ignore_on_save = parseBool("ignore_on_save", element, ignore_on_save);

    hideable = parseBool("hideable", element, hideable);

    has_apply_to_all = parseBool("has_apply_to_all", element, has_apply_to_all);

    format = parseBool("format", element, format);
    // When format is true but there is no formatter tag, the default pattern "0.000000" is still
    // compiled; a pattern "0.00" formats 1.5 as "1.50". decimalFormat stays null while format is
    // false.
    if (format) {
      String str = parseString("formatter", element, formatter);
      if (str != null) {
        formatter = str;
        decimalFormat = new DecimalFormat(formatter);
      }
    }
    logger.debug(this);
  }

  /**
   * Returns the trimmed tag text, so an empty tag gives ""; an absent tag or null element keeps
   * the default.
   */
  private String parseString(String tag, Element element, String defaultString) {
    if (element == null) {
      return defaultString;
    }

    String ret = defaultString;
    Element tmp = element.getChild(tag);
    if (tmp != null) {
      ret = tmp.getValue().trim();
    }
    return ret;
  }

  /**
   * new Boolean(String) is true only for "true" ignoring case, so "yes" or "1" give false; an
   * absent tag keeps the default.
   */
  private boolean parseBool(String tag, Element element, boolean defaultBool) {
    boolean ret = defaultBool;
    if (element == null) {
      return defaultBool;
    }
    Element tmp = element.getChild(tag);
    if (tmp != null) {
      logger.debug(getName() + " at parse Bool: " + tag + " " + tmp.getValue());
      ret = new Boolean(tmp.getValue().trim()).booleanValue();
    }
    return ret;
  }

  /**
   * The type is kept as written, for example "ComboBox", so later checks must also ignore case.
   */
  private void parseCellEditor(Element element) {
    if (element == null) {
      return;
    }
    cell_editor = element.getChildTextTrim("type");
    if (cell_editor == null || (!cell_editor.equalsIgnoreCase(TEXT_FIELD) && !cell_editor.equalsIgnoreCase(COMBO_BOX) && !cell_editor.equalsIgnoreCase(CHECK_BOX))) {
      cell_editor = TEXT_FIELD;
    }
    // if the cell edior is combobox, then enter the choices
    if (cell_editor.equalsIgnoreCase(COMBO_BOX)) {
      // a combo box is not editable by default
      is_editable = false;
      String choiceList = element.getChildTextTrim("choices");
      if (choiceList != null) {
        if (choiceList.equalsIgnoreCase("FROM_CLASS")) {
          // then load choice from the reference class
          Object obj = loadFrom(element.getChildTextTrim("loadclass"), element.getChildTextTrim("args"));

          if (obj != null && obj instanceof ComboBoxChoices) {
            this.choi = (ComboBoxChoices) obj;
          }
        }
        else {
          // Items are not trimmed: "a, b" gives "a" and " b".
          choices = choiceList.split(",");
        }
      }
    }

    // an explicit <editable> tag overrides the default
    is_editable = parseBool("editable", element, is_editable);
    // An absent tag leaves null, which getDefaultValue turns into "".
    defaultValue = element.getChildTextTrim("default_value");
  }

  /**
   * Splits args on commas and replaces each "INPUT_INTERFACE" with the input interface from the
   * parent's manager; other values are passed as untrimmed strings. The values must match the
   * first constructor from getDeclaredConstructors in count and type. Without args, a null array
   * means no arguments. A missing class returns null without logging, and other failures are
   * logged and also return null.
   */
  private Object loadFrom(String loadClass, String arg) {
    Object obj = null;
    Object[] oargs = null;
    if (arg != null) {
      String[] args = arg.split(",");
      oargs = new Object[args.length];

      for (int i = 0; i < args.length; i++) {
        if (args[i].trim().equals("INPUT_INTERFACE")) {
          oargs[i] = parent.getInputInterfaceTableSpecManager().getInputInterface();
        }
        else {
          oargs[i] = args[i];
        }
      }
    }

    if (oargs != null) {
      for (int i = 0; i < oargs.length; i++) {
        logger.debug("arg: " + oargs[i]);
      }
    }
    try {
      Class cla = getClass().getClassLoader().loadClass(loadClass);
      Constructor[] constructor = cla.getDeclaredConstructors();
      obj = constructor[0].newInstance(oargs);
    }
    catch (java.lang.ClassNotFoundException cnfe) {
      // nothing has to be done
    }
    catch (Exception ex) {
      logger.error("failed to load class: " + loadClass);
      ex.printStackTrace();
    }
    return obj;
  }

  /**
   * Used by the debug log at the end of parse.
   */
  public String toString() {
    String ret = getName();
    ret += " has apply-to-all check box? " + has_apply_to_all;
    return ret;
  }
}
