package com.welvetro.mindor.entity;

/**
 * One choice of a pick list: label, value sent (an Integer or a String, as the list needs) and
 * whether it is ticked.
 */
public class CommonCheck {
    public String name;
    /**
     * An Object, so readers cast it to whatever the list filled in, whether Integer or String.
     */
    public Object value;
    /**
     * The public field and isCheck/setCheck read and write the same flag.
     */
    public boolean check;
    public boolean isCheck() { return check; }
    public void setCheck(boolean check) { this.check = check; }
    public void setName(String name) { this.name = name; }
    public void setValue(Object value) { this.value = value; }
}
