/*
 * Describes one node of a reflective XML mapping. A node holds either a single target Field or a
 * map of named child XMLElements, never both, plus an optional map of named property Fields. Both
 * maps are created only on the first add. Lookups return null when the map is absent or the name
 * is unknown, and adding an existing name replaces the earlier entry.
 */
package com.sysato.fastxml;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Element describes how each node is read.
 */
public class XMLElement {
    public Field field;
    public HashMap<String, Field> properties;

    public HashMap<String, XMLElement> elements;

    public void setField(final Field field) {
        // A null field is ignored, so it never clears one already set. Setting a field on a node
        // that already has children throws IllegalArgumentException.
        if (field != null) {
            if (elements != null) {
                throw new IllegalArgumentException(
                        "XMLElement field & elements must not be NON NULL at same time");
            }

            this.field = field;
        }
    }

    public void addProperty(final String name, final Field field) {
        if (name != null && field != null) {
            if (properties == null) {
                properties = new HashMap<String, Field>();
            }

            properties.put(name, field);
        }
    }

    public Field getProperty(final String name) {
        return (properties == null) ? null : properties.get(name);
    }

    public void addElement(final String name, final XMLElement element) {
        if (name != null && element != null) {
            if (field != null) {
                throw new IllegalArgumentException(
                        "XMLElement field & elements must not be NON NULL at same time");
            }

            if (elements == null) {
                elements = new HashMap<String, XMLElement>();
            }

            elements.put(name, element);
        }
    }

    public XMLElement getElement(final String name) {
        return (elements == null) ? null : elements.get(name);
    }
}
