package kr.co.cyviro.tracker;

import kr.co.cyviro.insight.CyviRoCore;

/**
 * The tracker's public facade: every call is CyviRoCore's.
 */
public class CyviRo extends CyviRoCore {
}
