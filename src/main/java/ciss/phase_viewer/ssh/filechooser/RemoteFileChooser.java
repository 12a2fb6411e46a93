package ciss.phase_viewer.ssh.filechooser;

import com.jcraft.jsch.ChannelSftp;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * Each constructor installs a RemoteFileSystemView built on the channel; curdir is resolved on
 * that view. The look is made again on that view, so its "Look In" list holds remote folders.
 */
public class RemoteFileChooser extends JFileChooser {
	public RemoteFileChooser( ChannelSftp channel ){
		super();
		RemoteFileSystemView rfsv = new RemoteFileSystemView( channel );
		super.setFileSystemView( rfsv );
		updateUI();
	}
	public RemoteFileChooser( String curdir, ChannelSftp channel ){
		super( curdir, new RemoteFileSystemView( channel ) );
		updateUI();
	}
	public RemoteFileChooser( File curdir, ChannelSftp channel ){
		super( curdir, new RemoteFileSystemView( channel ) );
		updateUI();
	}
}
