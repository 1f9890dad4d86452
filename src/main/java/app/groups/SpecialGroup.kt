/*
 * Built-in navigation node whose name serves as its folderId; the parent is optional.
 */
package app.groups

public sealed class SpecialGroup(name: String, parent: GroupNode? = null) : GroupNode(name, parent) {
}
