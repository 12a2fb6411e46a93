package ciss.phase_viewer.ssh.filechooser;

import com.jcraft.jsch.ChannelSftp;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * Each constructor swaps in a RemoteFileSystemView built on the channel; curdir reaches
 * JFileChooser before that view is installed.
 */
public class RemoteFileChooser extends JFileChooser {
	public RemoteFileChooser( ChannelSftp channel ){
		super();
		RemoteFileSystemView rfsv = new RemoteFileSystemView( channel );
		super.setFileSystemView( rfsv );
	}
	public RemoteFileChooser( String curdir, ChannelSftp channel ){
		super( curdir );
		RemoteFileSystemView rfsv = new RemoteFileSystemView( channel );
		super.setFileSystemView( rfsv );
	}
	public RemoteFileChooser( File curdir, ChannelSftp channel ){
		super( curdir );
		RemoteFileSystemView rfsv = new RemoteFileSystemView( channel );
		super.setFileSystemView( rfsv );
	}
}
