/*
 * Editor factory that picks a value editor from an attribute type and an operator type: a
 * BooleanOperator for primitive boolean, an IntegerSpinnerEditor for a primitive integral type
 * paired with a number comparison operator, and a TextFieldEditor otherwise.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.workflow.operators.NumberEqualsOperator;
import com.elrorio.util.workflow.operators.NumberGreaterOperator;
import com.elrorio.util.workflow.operators.NumberLessOperator;
import com.elrorio.util.workflow.operators.NumberNotEqualOperator;

public class OperatorFactoryImpl implements EditorFactory {

  public ValueComponent createEditor(Class attributeType,
      Class operatorType) {

    if (attributeType == boolean.class) {
      return new BooleanOperator(null);
    } else if(isIntegerType(attributeType) && isNumberOperatorType(operatorType)) {
      return new IntegerSpinnerEditor(null);
    } else if(isIntegerType(attributeType) && isNumberOperatorType(operatorType)) {
      throw new IllegalArgumentException(messagePrefix + attributeType);
    }
    return new TextFieldEditor(null);
  }

  private boolean isIntegerType(Class clazz) {
    // Only the primitive types byte, short, int and long match; their wrappers and char do not.
    return 
      clazz == byte.class ||
      clazz == short.class ||
      clazz == int.class ||
      clazz == long.class;
  }

  private boolean isNumberOperatorType(Class clazz) {
    // Exact class identity is used, so subclasses of these four operators are not treated as
    // numeric.
    return
      clazz == NumberEqualsOperator.class ||
      clazz == NumberNotEqualOperator.class ||
      clazz == NumberGreaterOperator.class ||
      clazz == NumberLessOperator.class;
  }

  private static char[] decodeChars(String s) {
    char ch[] = s.toCharArray();
    if(ch.length == 1)
    {
      char _tmp = ch[0];
      ch[0] = (char)(_tmp ^ 7);
    }
    return ch;
  }

  // XOR-decodes an obfuscated string with a five-key cycle
  private static String decodeString(char ach[])
  {
    for(int i = ach.length; --i >= 0;)
    {
      char c = ach[i];
      int j;
      switch(i % 5)
      { 
      case 0: 
        j = 74;
        break; 
      case 1: 
        j = 104;
        break; 
      case 2: 
        j = 99;
        break; 
      case 3: 
        j = 52;
        break; 
      default: 
        j = 7;
        break;
      }
      ach[i] = (char)(c ^ j);
    }

    return (new String(ach)).intern();
  }
  private static final String messagePrefix = decodeString(decodeChars(""));
  
}
