/*
 * Special node with a required parent, keyed to an owned or shared ungrouped camera list.
 */
package app.groups

public sealed class RootRef(name: String, parent: GroupNode) : SpecialGroup(name, parent)
