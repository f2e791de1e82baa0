// Stand-in for the vendor backup framework: what the host tells an agent about a backup.
package miui.app.backup;

public class BackupMeta {
}
