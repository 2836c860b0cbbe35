/*
 * Pairs each command constant with a fixed integer code, all below 0x100, kept in the public code
 * field.
 */
package com.brivono.fs.trframework;

public enum Command {

	StartConnection(0x30),
	SendIdentity(0x31),
	SendConfiguration(0x32),
	CloseConnection(0x35),
	RemoteProgram(0x36),
	ReadMemory(0x40),
	ReadMemoryError(0x42),
	WriteMemory(0x44),
	WriteRtc(0x49),
	ObtainKey(0x4a),
	ObtainKeyAuthorize(0x4b),
	ObtainKeyExecute(0x4c),
	HostCommand(0x4f),
	ReadActivitySingle(0x53),
	VerifyCode(0x58),
	SendFirmwareLine(0x59),
	GetVersion(0x66),
	GetDerivedPrivateEventKey(0x86);
	
	public int code;
	
	private Command(int code) {
		this.code = code;
	}
	
	
	
}
